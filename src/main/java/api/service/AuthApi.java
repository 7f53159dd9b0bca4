/*
 * Declares Retrofit calls for access tokens, password reset, security questions and user consent.
 * Each method only builds a Call, and nothing is sent until the caller executes or enqueues it.
 * Paths start with a slash, so Retrofit resolves them from the host root of the base URL. Some
 * routes are shared by two methods that differ only in body type and result type.
 */
package api.service;

import com.dalnotix.api.Response;
import com.dalnotix.axis.ForgotPasswordPostSecurityQuestions;
import com.dalnotix.axis.PasswordResetEmailRequest;
import com.dalnotix.axis.UpdatePasswordRequest;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.GetAccessTokenResult;
import com.dalnotix.s9object.PostUserConsentResult;
import com.dalnotix.s9object.UserConsent;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

public interface AuthApi {

  /**
   * The token itself travels in the URL path, which Retrofit percent-encodes. This method and
   * deleteAccessToken are the only ones here marked NoRetryAnnotation.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @NoRetryAnnotation
  @GET("/accesstokens/{accessToken}")
  Call<Response<GetAccessTokenResult>> getAccessToken(@Path("accessToken") String accessToken);

  /**
   * Shares POST /passwordresettokens with submitForgotPasswordAnswers, and only the body type
   * tells the two requests apart. The raw Response leaves the result body untyped.
   */
  @FlagAnnotation
  @POST("/passwordresettokens")
  Call<Response> requestPasswordReset(@Body PasswordResetEmailRequest body);

  @FlagAnnotation
  @GET("/securityquestions")
  Call<Response<ArrayList<ArrayList<Map<String, String>>>>> getSecurityQuestions(@Query("language") String language, @Query("country") String country);

  @FlagAnnotation
  @POST("/passwordresettokens")
  Call<Response<Map<String, String>>> submitForgotPasswordAnswers(@Body ForgotPasswordPostSecurityQuestions body);

  @FlagAnnotation
  @POST("/accesstokens")
  Call<Response<AccessToken>> refreshAccessToken(@Body AccessToken.RefreshParams payload);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/userconsent")
  Call<Response<PostUserConsentResult>> postUserConsent(@Query("siteSlug") String siteSlug,
                                                           @Body UserConsent payload);

  @FlagAnnotation
  @POST("/securityquestionanswers")
  Call<Response> postSecurityQuestionAnswers(
      @Body Map<String, ArrayList<Map<String, String>>> body);

  @FlagAnnotation
  @POST("/accesstokens")
  Call<Response<AccessToken>> createAccessToken(@Body AccessToken.CreateParam payload);

  @FlagAnnotation
  @GET("/resettype")
  Call<Response<Map<String, String>>> getResetType(@Query("organizationId") String organizationId, @Query("username") String username);

  @FlagAnnotation
  @GET("/securityquestionanswers")
  Call<Response<ArrayList<Map<String, String>>>> getSecurityQuestionAnswers(@Query("organizationId") String organizationId, @Query("username") String username);

  /**
   * Sends the reset token as the password_reset_token query parameter, next to the new password
   * body; CoreApi.resetPassword targets the same route with a raw body.
   */
  @FlagAnnotation
  @PUT("/passwords/{userId}")
  Call<Response> updatePassword(@Path("userId") String userId, @Query("password_reset_token") String passwordResetToken, @Body UpdatePasswordRequest body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/userconsent")
  Call<Response<UserConsent>> getUserConsent(@Query("siteSlug") String siteSlug, @Query("formId") String formId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @NoRetryAnnotation
  @DELETE("/accesstokens/{accessToken}")
  Call<Response> deleteAccessToken(@Path("accessToken") String accessToken);

}
