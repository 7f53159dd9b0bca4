/*
 * Declares the Retrofit calls for profiles, accounts, titles, bundles, notations, CSOs,
 * collections, organization features and user attributes. Every method carries FlagAnnotation, and
 * all but postEvents and getSitesWithConsentForm carry ReauthRequiredAnnotation;
 * getSitesWithConsentForm carries Unauthenticated instead. Several routes are shared:
 * /bundlehistorylocks for lock and unlock, /multiget for bundles and users, /orgfeatures/{id} for
 * a plain and a Cacheable variant, and /passwords/{userId} with AuthApi.updatePassword. Fixed
 * query parts written into a path, such as show=true, are sent on every call alongside any @Query
 * arguments.
 */
package api.service;

import com.dalnotix.api.MultiGetQuery;
import com.dalnotix.api.MultiGetResponse;
import com.dalnotix.api.Response;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundleHistoryLock;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.LanguageCode;
import com.dalnotix.s9object.LanguagePreferenceData;
import com.dalnotix.s9object.Notation;
import com.dalnotix.s9object.OrganizationResponse;
import com.dalnotix.s9object.Title;
import com.dalnotix.s9object.User;

import java.util.List;
import java.util.Map;

import payload.RequestPayload;

import store.StoreEntry;

import retrofit2.Call;
import retrofit2.http.*;

public interface CoreApi {

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/profiles/{userId}")
  Call<Response<User>> getProfile(@Path("userId") String userId, @Query("showFull") String showFull);

  /**
   * The path puts bh- in front of the id, so callers pass a bare bundle history id. Only the fixed
   * field=marketingName query sets this call apart from getStoreEntryAllowFeedback, which uses the
   * same path.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/storeentries/bh-{id}?field=marketingName")
  Call<Response<StoreEntry>> getStoreEntryMarketingName(@Path("id") String bundleHistoryId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/userattributes")
  Call<Response<List<LanguagePreferenceData>>> getUserAttributes(@Query("userId") String userId, @Query("key") String key);

  /**
   * Lock and unlock both POST to /bundlehistorylocks. Only the body type, Lock here and Unlock in
   * unlockBundleHistory, tells the two requests apart.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/bundlehistorylocks")
  Call<Response<Object>> lockBundleHistory(@Body BundleHistoryLock.CreateParam.Lock body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/profiles")
  Call<Response<List<User>>> searchProfiles(@Query("username") String partialUserName, @Query("showFull") String showFull);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @PUT("/notations/{id}?show=true")
  Call<Response<Notation>> updateNotation(@Path("id") String notationId, @Body Notation.UpdateParams body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @DELETE("/notations/{id}")
  Call<Response<Notation>> deleteNotation(@Path("id") String notationId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/titles/{id}?maxS9Version=3.6.0")
  Call<Response<Title>> getTitle(@Path("id") String titleId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/notations?show=true")
  Call<Response<Notation>> createNotation(@Body Notation.CreateParams body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/csos?show=true")
  Call<Response<Cso>> createOrUpdateCso(@Body Cso.CreateOrUpdateParam body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/accounts/{id}")
  Call<Response<Account>> getAccount(@Path("id") String userId);

  @FlagAnnotation
  @POST("/events")
  Call<Response<Object>>  postEvents(@Body Event.CreateParam body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/collections")
  Call<Response<List<CollectionResult>>> getCollections(@Query("organizationId") String organizationId, @Query("pageStart") String pageStart, @Query("count") int count);

  /**
   * This method and getUsers both POST a map of named MultiGetQuery.Query entries to /multiget.
   * They get back a MultiGetResponse rather than the usual Response wrapper, and the element type
   * given here is what the converter parses the results into.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/multiget")
  Call<MultiGetResponse<Bundle>> getBundles(@Body Map<String, MultiGetQuery.Query> bundleMultiGetQueryMap);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/titles?sortBy=date&reverse=0&maxS9Version=3.6.0")
  Call<Response<List<Title>>> getTitles(@Query("pageStart") String pageStart, @Query("count") int count);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/multiget")
  Call<MultiGetResponse<User>> getUsers(@Body Map<String, MultiGetQuery.Query> users);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @PUT("/userattributes/{userAttributeS9id}")
  Call<Response> updateUserAttribute(@Path("userAttributeS9id") String userAttributeId, @Body LanguageCode body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/orgfeatures/{id}")
  Call<Response<OrgFeatures>> getOrgFeatures(@Path("id") String orgId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/userattributes")
  Call<Response>createUserAttribute(@Body LanguagePreferenceData body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @PUT("/accounts/{id}")
  Call<Response> updateAccount(@Path("id") String userId, @Body RequestPayload body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/bundlehistorylocks")
  Call<Response<Object>> unlockBundleHistory(@Body BundleHistoryLock.CreateParam.Unlock body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/storeentries/bh-{id}?field=allowFeedback")
  Call<Response<StoreEntry>> getStoreEntryAllowFeedback(@Path("id") String bundleHistoryId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/notations")
  Call<Response<List<Notation>>> getNotations(@Query("bundleHistoryId") String bundleHistoryId, @Query("pageStart") String pageStart);

  /**
   * Sends the same request as getOrgFeatures and differs only by the Cacheable marker, which can
   * be read at runtime because that annotation has runtime retention.
   */
  @Cacheable
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/orgfeatures/{id}")
  Call<Response<OrgFeatures>> getOrgFeaturesCached(@Path("id") String orgId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/organizations/{id}")
  Call<Response<OrganizationResponse>> getOrganization(@Path("id") String organizationId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/csos?onlyActive=false")
  Call<Response<List<Cso>>> getCsos(@Query("csoType") String csoType, @Query("count") String count, @Query("pageStart") String pageStart, @Query("rootId") String accountId);

  @FlagAnnotation
  @Unauthenticated
  @GET("/sites?deref=consentForm")
  Call<Response<Site[]>> getSitesWithConsentForm(@Query("slug") String slug);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @DELETE("/csos/{id}")
  Call<Response<Cso>> deleteCso(@Path("id") String csoId);

  /**
   * Each element of the fields varargs becomes its own field query parameter: fields {"a", "b"}
   * gives field=a&field=b after includeUrl=true. A null fromRevision is left out of the URL.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/bundleparts/{id}?includeUrl=true")
  Call<Response<BundlePart>> getBundleParts(@Path("id") String id, @Query("fromRevision") Integer fromRevision, @Query("field") String... fields);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @POST("/accounts/{userId}/deregisteralldevices")
  Call<Response> deregisterAllDevices(@Path("userId") String userId);

  /**
   * An okhttp3.RequestBody goes to the wire as it is, without the converter, so the caller must
   * build both the content and its media type.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @PUT("/passwords/{userId}")
  Call<Response> resetPassword(@Path("userId") String userId, @Body okhttp3.RequestBody body);
}
