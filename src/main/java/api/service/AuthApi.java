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

import network.ApiCall;

/**
 * Authentication endpoints. Each method returns an ApiCall wrapping the response body type.
 */
public interface AuthApi {

  /**
   * The access token travels in the URL path, not in the body.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @NoRetryAnnotation
  @http.Get("/accesstokens/{accessToken}")
  ApiCall<Response<GetAccessTokenResult>> getAccessToken(@http.Path("accessToken") String accessToken);

  /**
   * Shares POST /passwordresettokens with submitForgotPasswordAnswers. Only the body type tells
   * the two requests apart.
   */
  @FlagAnnotation
  @http.Post("/passwordresettokens")
  ApiCall<Response> requestPasswordReset(@http.Body PasswordResetEmailRequest body);

  /**
   * The response is a list of lists of string maps.
   */
  @FlagAnnotation
  @http.Get("/securityquestions")
  ApiCall<Response<ArrayList<ArrayList<Map<String, String>>>>> getSecurityQuestions(@http.Query("language") String language, @http.Query("country") String country);

  @FlagAnnotation
  @http.Post("/passwordresettokens")
  ApiCall<Response<Map<String, String>>> submitForgotPasswordAnswers(@http.Body ForgotPasswordPostSecurityQuestions body);

  /**
   * Shares POST /accesstokens with createAccessToken. RefreshParams versus CreateParam is the only
   * difference between the two.
   */
  @FlagAnnotation
  @http.Post("/accesstokens")
  ApiCall<Response<AccessToken>> refreshAccessToken(@http.Body AccessToken.RefreshParams payload);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/userconsent")
  ApiCall<Response<PostUserConsentResult>> postUserConsent(@http.Query("siteSlug") String siteSlug,
                                                           @http.Body UserConsent payload);

  /**
   * The body maps each key to a list of string maps.
   */
  @FlagAnnotation
  @http.Post("/securityquestionanswers")
  ApiCall<Response> postSecurityQuestionAnswers(
      @http.Body Map<String, ArrayList<Map<String, String>>> body);

  @FlagAnnotation
  @http.Post("/accesstokens")
  ApiCall<Response<AccessToken>> createAccessToken(@http.Body AccessToken.CreateParam payload);

  @FlagAnnotation
  @http.Get("/resettype")
  ApiCall<Response<Map<String, String>>> getResetType(@http.Query("organizationId") String organizationId, @http.Query("username") String username);

  @FlagAnnotation
  @http.Get("/securityquestionanswers")
  ApiCall<Response<ArrayList<Map<String, String>>>> getSecurityQuestionAnswers(@http.Query("organizationId") String organizationId, @http.Query("username") String username);

  /**
   * The reset token goes as the password_reset_token query parameter, and the new password data
   * goes in the body.
   */
  @FlagAnnotation
  @http.Update("/passwords/{userId}")
  ApiCall<Response> updatePassword(@http.Path("userId") String userId, @http.Query("password_reset_token") String passwordResetToken, @http.Body UpdatePasswordRequest body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/userconsent")
  ApiCall<Response<UserConsent>> getUserConsent(@http.Query("siteSlug") String siteSlug, @http.Query("formId") String formId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @NoRetryAnnotation
  @http.Delete("/accesstokens/{accessToken}")
  ApiCall<Response> deleteAccessToken(@http.Path("accessToken") String accessToken);

}
