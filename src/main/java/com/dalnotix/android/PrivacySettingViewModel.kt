/*
 * Loads a site's consent form URL and the user's saved consent, and posts a new consent choice.
 * The init block picks the API client by launch mode, wires both LiveData values into a mediator,
 * then starts refreshSite and fetchUserConsent. refreshSite calls fetchUserConsent again once it
 * has the newest site. computeLoadingState merges the URL and consent into one loadingState. Every
 * result arrives through a Retrofit callback that writes LiveData with setValue, so this relies on
 * those callbacks running on the main thread.
 */
package com.dalnotix.android

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import api.service.DalnotixApiClient
import app.prefs.PreferencesStore
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.ApiContext
import com.dalnotix.api.Response
import com.dalnotix.axis.Brand
import com.dalnotix.axis.Site
import com.dalnotix.s9object.AccessToken
import com.dalnotix.s9object.Account
import com.dalnotix.s9object.PostUserConsentResult
import com.dalnotix.s9object.UserConsent
import com.dalnotix.s9object.UserConsentLoadingState
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response as RetrofitResponse

class PrivacySettingViewModel(
        private val launchMode: UserConsentLaunchMode,
        private val axisManager: AxisManager,
        private val preference: PreferencesStore,
        application: DalnotixApplication
) : AndroidViewModel(application) {
    val tag = PrivacySettingViewModel::class.simpleName.toString()
    //current consent form fetched from site
    val consentFormUrl = MutableLiveData<String?>()
    //user's already filled consent
    val consent = MutableLiveData<UserConsent?>()
    /**
     * Set only after a successful post in LOGIN_SSO mode, and carries the token returned by that
     * post.
     */
    val accessTokenLiveData = MutableLiveData<AccessToken?>()
    /**
     * Gets one result per post that passed postUserConsent's ID checks; a post skipped for missing
     * IDs sets nothing here.
     */
    val consentPostState = MutableLiveData<OneShotValue<NetworkState>>()
    /**
     * Written only by refreshAccessToken.
     */
    val networkState = MutableLiveData<NetworkState>()

    // this variable is different from consentFormUrl variable in that it collects updates from both consent form change & user consent
    // change, and it merges both into one UserConsentLoadingState.
    private val mediator = MediatorLiveData<UserConsentLoadingState>()
    /**
     * Emits a new state only when it differs from the previous one, so a source update that yields
     * the same state is not delivered again.
     */
    val loadingState: LiveData<UserConsentLoadingState> = mediator.distinctUntilChanged()
    /**
     * Starts from the stored axis and is replaced by the first site that refreshSite fetches;
     * every request reads it at call time.
     */
    var site: Site? = axisManager.getAxis()?.site
    /**
     * Assigned in init according to launchMode, before any request method runs.
     */
    private var apiService: DalnotixApiClient
    /**
     * Non-null only in LOGIN and LOGIN_SSO modes; postUserConsent dereferences it only in
     * LOGIN_SSO mode.
     */
    var apiContext: ApiContext? = null
        private set

    /**
     * Runs only when the client holds a token string. It requests the account of the token's user
     * and reports the outcome through networkState: LOADED on success, otherwise an error carrying
     * the throwable's message or the response status message.
     */
    fun refreshAccessToken() {
        if (apiService.accessTokenString != null) {
            val coreApi = apiService.apiService
            val token = apiService.accessTokenContainer!!
            coreApi.getAccount(token.userId).enqueue(object : Callback<Response<Account>> {
                override fun onFailure(call: Call<Response<Account>>, t: Throwable) {
                    networkState.setValue(NetworkState.error(t.message))
                    LogUtils.logDebug(tag, "failed to refresh accessToken")
                }

                override fun onResponse(call: Call<Response<Account>>, response: RetrofitResponse<Response<Account>>) {
                    if (response.isSuccessful) {
                        networkState.setValue(NetworkState.LOADED)
                    } else {
                        networkState.setValue(NetworkState.error(response.body()?.status?.statusMsg))
                        LogUtils.logDebug(tag, "failed to refresh accessToken")
                    }
                }
            })
        }
    }

    /**
     * Does nothing unless there is a site with a consent form. A transport failure clears consent
     * to null, while an unsuccessful HTTP response leaves the previous value in place.
     */
    fun fetchUserConsent() {
        site?.let { site ->
            site.consentForm?.let {
                val authApi = apiService.accountsApiClient
                authApi.getUserConsent(site.slug!!, site.consentFormId!!).enqueue(object : Callback<Response<UserConsent>> {
                    override fun onFailure(call: Call<Response<UserConsent>>, t: Throwable) {
                        consent.setValue(null)
                        LogUtils.logDebug(tag, "get user consent failed")
                    }

                    override fun onResponse(call: Call<Response<UserConsent>>, response: RetrofitResponse<Response<UserConsent>>) {
                        if (response.isSuccessful) {
                            consent.setValue(response.body()!!.result)
                        }
                    }
                })
            }
        }
    }

    /**
     * Asks for the site matching the current slug and takes the first result as the new site. It
     * is saved through axisManager together with a Brand when brand info exists. An empty result
     * keeps the old site and republishes its URL. Either way fetchUserConsent follows, so the
     * consent request uses the refreshed site. Failures only log and leave consentFormUrl
     * unchanged.
     */
    fun refreshSite() {
        site?.let { site ->
            apiService.apiService.getSitesWithConsentForm(site.slug).enqueue(object : Callback<Response<Array<Site>>> {
                override fun onFailure(call: Call<Response<Array<Site>>>, t: Throwable) {
                    LogUtils.logDebug(tag, "refresh site failed")
                }

                override fun onResponse(call: Call<Response<Array<Site>>>, response: RetrofitResponse<Response<Array<Site>>>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            val sites = body.result
                            if (sites != null && sites.size > 0) {
                                val site = sites[0]
                                axisManager.setSite(getApplication<Application>(), site, site.brandInfo?.let { Brand(it) })
                                this@PrivacySettingViewModel.site = site
                                // Publishing the URL makes the mediator recompute loadingState
                                // with whatever consent is current.
                                consentFormUrl.value = site.consentForm?.url
                            } else {
                                consentFormUrl.value = this@PrivacySettingViewModel.site?.consentForm?.url
                            }
                            fetchUserConsent()
                        }
                    } else {
                        LogUtils.logDebug(tag, "refresh site failed")
                    }
                }
            })
        }
    }

    /**
     * Wraps the given context in its own ApiContextHolder and builds a fresh client over it, so
     * requests in these modes use that context rather than the application's account manager.
     */
    private fun createApiService(apiContext: ApiContext): DalnotixApiClient {
        val store = ApiContextHolder().apply { setApiContext(apiContext) }
        return DalnotixApiClient(getApplication<Application>(), getApplication<DalnotixApplication>().analyticsContext).apply {
            resetServices(store)
        }
    }

    /**
     * Example: URL "u" with no consent gives ConsentFormUrlLoaded("u"), and URL "u" with a consent
     * gives Loaded. With no URL the result is Loading, even when a consent is present.
     */
    fun computeLoadingState(consentFormUrl: String?, consent: UserConsent?): UserConsentLoadingState {
        return if (consentFormUrl != null && consent == null) UserConsentLoadingState.ConsentFormUrlLoaded(consentFormUrl) else if (consent != null && consentFormUrl != null) UserConsentLoadingState.Loaded(consent, consentFormUrl) else UserConsentLoadingState.Loading
    }

    /**
     * Needs the site's organizationId, consent form s9id and site s9id. If any of them is null,
     * nothing is sent and consentPostState is left untouched. The site's s9id goes into the
     * consent's siteId field.
     */
    fun postUserConsent(isConsent: Boolean) {
        site?.let { site ->
            val organizationId = site.organizationId
            val siteSlug = site.slug!!
            val consentFormS9Id = site.consentForm?.s9id
            val userConsentObjectId = site.s9id
            if (organizationId != null && consentFormS9Id != null && userConsentObjectId != null) {
                val token = apiService.accessTokenContainer!!
                val userId = token.userId
                val userConsent = UserConsent(userId = userId!!, organizationId = organizationId, formId = consentFormS9Id, siteId = userConsentObjectId, trackingConsent = isConsent)
                apiService.accountsApiClient.postUserConsent(siteSlug, userConsent).enqueue(object : Callback<Response<PostUserConsentResult>> {
                    override fun onFailure(call: Call<Response<PostUserConsentResult>>, t: Throwable) {
                        consentPostState.setValue(OneShotValue(NetworkState.error(t.message)))
                        LogUtils.logDebug(tag, "post user consent failed")
                    }

                    override fun onResponse(call: Call<Response<PostUserConsentResult>>, response: RetrofitResponse<Response<PostUserConsentResult>>) {
                        if (response.isSuccessful) {
                            // The analytics preference is stored only after the server accepts the
                            // post.
                            preference.setAnalyticsEnabled(isConsent)
                            val postResponse = response.body()!!
                            val result = postResponse.result
                            val accessToken = result!!.accessToken
                            // we don't parse user consent result from the post response, but instead use the user consent object we constructed.
                            consent.setValue(userConsent)
                            // if this view model is constructed as part of the SSO experience, update the access token.
                            if (launchMode == UserConsentLaunchMode.LOGIN_SSO) {
                                // The new token reuses the existing context's container, takes the
                                // token string from the post result, and marks neither user
                                // consent nor security questions as needed.
                                accessTokenLiveData.setValue(AccessToken(apiContext!!.accessTokenContainer).apply {
                                    setAccessToken(accessToken)
                                    userConsentNeeded = false
                                    securityQuestionsNeeded = false
                                })
                            }
                            consentPostState.setValue(OneShotValue(NetworkState.LOADED))
                            LogUtils.logDebug(tag, "consent form updated successfully")
                        } else {
                            consentPostState.setValue(OneShotValue(NetworkState.error(response.body()?.status?.statusMsg)))
                            LogUtils.logDebug(tag, "post user consent failed")
                        }
                    }
                })
            }
        }
    }

    /**
     * Runs after every property initializer above it, so site, the LiveData values and the
     * mediator already exist here. LOGIN and LOGIN_SSO build a dedicated client from the
     * application's current API context, which must be non-null. Every other mode reuses the
     * application's account manager and leaves apiContext null.
     */
    init {
        if (launchMode === UserConsentLaunchMode.LOGIN) {
            val context = application.currentApiContext!!
            apiService = createApiService(context)
            apiContext = context
        } else if (launchMode === UserConsentLaunchMode.LOGIN_SSO) {
            val context = application.currentApiContext!!
            apiService = createApiService(context)
            apiContext = context
        } else {
            apiService = application.accountManager
        }
        // Each source pairs its new value with the other's current value, so the merged state
        // reflects both. MediatorLiveData runs these lambdas only while loadingState has active
        // observers.
        mediator.addSource(consentFormUrl) { consentFormUrl -> mediator.setValue(computeLoadingState(consentFormUrl, consent.getValue())) }
        mediator.addSource(consent) { consent -> mediator.setValue(computeLoadingState(consentFormUrl.getValue(), consent)) }
        // Both requests start at once. fetchUserConsent here uses the site known at construction,
        // and refreshSite fetches consent again for the refreshed site.
        refreshSite()
        fetchUserConsent()
    }
}
