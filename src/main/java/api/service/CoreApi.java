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

import network.ApiCall;

/**
 * Core content and account endpoints. Fixed query parameters written into a path are sent on every
 * call of that method.
 */
public interface CoreApi {

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/profiles/{userId}")
  ApiCall<Response<User>> getProfile(@http.Path("userId") String userId, @http.Query("showFull") String showFull);

  /**
   * The path prefixes the id with "bh-", so pass the bare bundle history id.
   * getStoreEntryAllowFeedback uses the same path with field=allowFeedback.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/storeentries/bh-{id}?field=marketingName")
  ApiCall<Response<StoreEntry>> getStoreEntryMarketingName(@http.Path("id") String bundleHistoryId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/userattributes")
  ApiCall<Response<List<LanguagePreferenceData>>> getUserAttributes(@http.Query("userId") String userId, @http.Query("key") String key);

  /**
   * Lock and unlock both POST /bundlehistorylocks. Only the body type, Lock or Unlock, differs
   * between them.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/bundlehistorylocks")
  ApiCall<Response<Object>> lockBundleHistory(@http.Body BundleHistoryLock.CreateParam.Lock body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/profiles")
  ApiCall<Response<List<User>>> searchProfiles(@http.Query("username") String partialUserName, @http.Query("showFull") String showFull);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Update("/notations/{id}?show=true")
  ApiCall<Response<Notation>> updateNotation(@http.Path("id") String notationId, @http.Body Notation.UpdateParams body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Delete("/notations/{id}")
  ApiCall<Response<Notation>> deleteNotation(@http.Path("id") String notationId);

  /**
   * maxS9Version=3.6.0 is also fixed in getTitles. Changing one without the other makes single and
   * list fetches disagree.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/titles/{id}?maxS9Version=3.6.0")
  ApiCall<Response<Title>> getTitle(@http.Path("id") String titleId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/notations?show=true")
  ApiCall<Response<Notation>> createNotation(@http.Body Notation.CreateParams body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/csos?show=true")
  ApiCall<Response<Cso>> createOrUpdateCso(@http.Body Cso.CreateOrUpdateParam body);

  /**
   * The path id is the user id, as in updateAccount.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/accounts/{id}")
  ApiCall<Response<Account>> getAccount(@http.Path("id") String userId);

  @FlagAnnotation
  @http.Post("/events")
  ApiCall<Response<Object>>  createEvent(@http.Body Event.CreateParam body);

  /**
   * count is an int here and in getTitles, but a String in getCsos and the search calls.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/collections")
  ApiCall<Response<List<CollectionResult>>> getCollections(@http.Query("organizationId") String organizationId, @http.Query("pageStart") String pageStart, @http.Query("count") int count);

  /**
   * Shares POST /multiget with getUsers. The declared MultiGetResponse type decides how the reply
   * is read.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/multiget")
  ApiCall<MultiGetResponse<Bundle>> getBundles(@http.Body Map<String, MultiGetQuery.Query> bundleMultiGetQueryMap);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/titles?sortBy=date&reverse=0&maxS9Version=3.6.0")
  ApiCall<Response<List<Title>>> getTitles(@http.Query("pageStart") String pageStart, @http.Query("count") int count);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/multiget")
  ApiCall<MultiGetResponse<User>> getUsers(@http.Body Map<String, MultiGetQuery.Query> users);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Update("/userattributes/{userAttributeS9id}")
  ApiCall<Response> updateUserAttribute(@http.Path("userAttributeS9id") String userAttributeId, @http.Body LanguageCode body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/orgfeatures/{id}")
  ApiCall<Response<OrgFeatures>> getOrgFeatures(@http.Path("id") String orgId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/userattributes")
  ApiCall<Response>createUserAttribute(@http.Body LanguagePreferenceData body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Update("/accounts/{id}")
  ApiCall<Response> updateAccount(@http.Path("id") String userId, @http.Body RequestPayload body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/bundlehistorylocks")
  ApiCall<Response<Object>> unlockBundleHistory(@http.Body BundleHistoryLock.CreateParam.Unlock body);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/storeentries/bh-{id}?field=allowFeedback")
  ApiCall<Response<StoreEntry>> getStoreEntryAllowFeedback(@http.Path("id") String bundleHistoryId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/notations")
  ApiCall<Response<List<Notation>>> getNotations(@http.Query("bundleHistoryId") String bundleHistoryId, @http.Query("pageStart") String pageStart);

  @Cacheable
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/orgfeatures/{id}")
  ApiCall<Response<OrgFeatures>> getOrgFeaturesCached(@http.Path("id") String orgId);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/organizations/{id}")
  ApiCall<Response<OrganizationResponse>> getOrganization(@http.Path("id") String organizationId);

  /**
   * onlyActive=false is fixed in the path. The accountId argument is sent as rootId.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/csos?onlyActive=false")
  ApiCall<Response<List<Cso>>> getCsos(@http.Query("csoType") String csoType, @http.Query("count") String count, @http.Query("pageStart") String pageStart, @http.Query("rootId") String accountId);

  @FlagAnnotation
  @Unauthenticated
  @http.Get("/sites?deref=consentForm")
  ApiCall<Response<Site[]>> getSitesWithConsentForm(@http.Query("slug") String slug);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Delete("/csos/{id}")
  ApiCall<Response<Cso>> deleteCso(@http.Path("id") String csoId);

  /**
   * includeUrl=true is always sent. Each entry of fields is passed under the "field" query name,
   * and fromRevision is boxed, so it may be null.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/bundleparts/{id}?includeUrl=true")
  ApiCall<Response<BundlePart>> getBundleParts(@http.Path("id") String id, @http.Query("fromRevision") Integer fromRevision, @http.Query("field") String... fields);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Post("/accounts/{userId}/deregisteralldevices")
  ApiCall<Response> deregisterAllDevices(@http.Path("userId") String userId);
}
