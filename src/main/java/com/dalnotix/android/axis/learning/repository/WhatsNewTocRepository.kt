/*
 * Loads a "What's New" document through a Firebase callable function, logs into the account named
 * in its result, and builds a remote loader for that document's table of contents.
 * getTocDataSource drives the flow: it awaits the cloud call, logs in through loginWhatsNewAccount
 * (access token, organization, then site), switches the injected apiService onto the new login
 * store, and finally fetches the title to get the TOC URL and locale. slug, locale, shortName and
 * bundleHistoryId are mutable state filled in during that flow. getTocUrl and
 * getIndocLayoutDirection read that state, so they only give useful results after a successful
 * getTocDataSource. cookieForUrl and getReadEndpoint read whatever context the injected apiService
 * currently holds.
 */
package com.dalnotix.android.axis.learning.repository

import android.content.Context
import android.net.Uri
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.text.TextUtilsCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.api.ApiContext
import com.dalnotix.api.ApiContextStore
import com.dalnotix.api.Endpoint
import com.dalnotix.axis.Site
import com.dalnotix.s9object.AccessToken
import com.dalnotix.s9object.AnalyticsContext
import com.dalnotix.s9object.OrganizationResponse
import com.dalnotix.s9object.Title
import kotlinx.coroutines.CoroutineDispatcher
import java.net.URI
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import api.service.DalnotixApiClient
import app.liveview.RemoteDataLoader
import app.firebase.FirebaseManager

class WhatsNewTocRepository(
    private val apiService: DalnotixApiClient,
    private val ioDispatcher: CoroutineDispatcher,
    private val endpoint: Endpoint,
    private val readUri: URI?,
    private val firebaseManager: FirebaseManager,
    private val deviceId: String?,
    private val deviceType: String?,
    ) : DalnotixRepository {
    private var shortName: String? = null
    /**
     * Language tag of the fetched title, read by getIndocLayoutDirection; while it is null the
     * direction stays Ltr.
     */
    private var locale: String? = null
    /**
     * Reassigned on every fetchWhatsNewInkdocData call.
     */
    private lateinit var functions: FirebaseFunctions
    /**
     * Set once login succeeds but before the title is fetched, so it keeps its value even when the
     * title lookup then fails.
     */
    var bundleHistoryId: String? = null
        private set

    /**
     * Site slug found during login; getTocUrl uses it as the subdomain.
     */
    var slug: String? = null
        private set
    val gson = Gson()

    /**
     * A separate client bound to the given store, so the login calls run under the What's New
     * context and not the injected apiService's.
     */
    private fun createApiService(context: Context, loginContextStore: ApiContextStore): DalnotixApiClient {
        val analyticsContext: AnalyticsContext = DalnotixApplication.from(context).getAnalyticsContext()
        val apiService = DalnotixApiClient(context, analyticsContext)
        apiService.resetServices(loginContextStore)
        return apiService
    }

    /**
     * The new context carries the constructor's endpoint and device identity but no token yet;
     * loginWhatsNewAccount adds the token afterwards.
     */
    private fun createLoginContextStore(): ApiContextStore {
        return LoginApiContextStore().apply {
            setApiContext(ApiContext(
                endpoint,
                deviceType,
                deviceId,
                false
            ))
        }
    }

    /**
     * The function is called without arguments. The returned map is turned into the item by a Gson
     * round trip through JSON. Reading task.result on a failed task throws, so the failure reaches
     * the await in getTocDataSource.
     */
    private fun fetchWhatsNewInkdocData(): Task<FirebaseCloudWhatsNewInkdocItem?> {
        functions = firebaseManager.getFunctions()
        return functions
            .getHttpsCallable(CLOUD_FUNCTION_NAME)
            .call()
            .continueWith { task ->
                val response = task.result?.data as HashMap<*, *>? ?: return@continueWith null
                val json = gson.toJson(response)
                gson.fromJson(json, object : TypeToken<FirebaseCloudWhatsNewInkdocItem>() {}.type)
            }
    }

    /**
     * Errors are logged and turned into null, which loginWhatsNewAccount treats as "organization
     * not found".
     */
    private suspend fun getOrganization(apiService: DalnotixApiClient, organizationId: String): OrganizationResponse? =
        withContext(ioDispatcher) {
            try {
                apiService.contentApi.getOrganization(organizationId).result
            } catch (err: Exception) {
                LogUtils.logDebug("ReportingAssignedCourseRepository", err.message ?: "Get organization failed")
                null
            }
        }

    private suspend fun getSite(apiService: DalnotixApiClient, siteId: String): Site? =
        withContext(ioDispatcher) {
            try {
                // Only the first returned site is used; a null or empty list gives null.
                val sites = apiService.contentApi.getConsentFormSites(siteId)?.result
                if (!sites.isNullOrEmpty()) {
                    sites[0]
                } else null
            } catch (err: Exception) {
                LogUtils.logDebug("ReportingAssignedCourseRepository", err.message ?: "Get organization failed")
                null
            }
        }

    private fun getTocUrl(shortName: String): String {
        var tocUrl = ""
        readUri?.let {
            val tocUri = Uri.Builder()
                .scheme(it.scheme)
                .authority("$slug.${it.authority}")
                .appendPath("read")
                .appendPath("tocs")
                .appendPath(shortName)
                .build()
            tocUrl = tocUri.toString()
        }
        return tocUrl
    }

    /**
     * Device identity comes from the login context and the credentials from the cloud item. Any
     * exception becomes null, and login then carries on with a null token.
     */
    private suspend fun getWhatsNewAccessToken(
        username: String,
        password: String,
        siteId: String,
        organizationId: String,
        apiService: DalnotixApiClient,
        apiContext: ApiContext
    ): AccessToken? {
        val createParam = AccessToken.CreateParam().also {
            it.deviceId = apiContext.deviceId
            it.deviceType = apiContext.deviceType
            it.username = username
            it.password = password
            it.siteId = siteId
            it.organizationId = organizationId
        }
        return withContext(ioDispatcher) {
            try {
                apiService.accessTokenApi.createAccessToken(createParam)?.result
            } catch (err: Exception) {
                null
            }
        }
    }

    /**
     * Returns the store only when both the organization and its site were found. A failed token
     * request on its own does not stop the login.
     */
    private suspend fun loginWhatsNewAccount(
        inkdoc: FirebaseCloudWhatsNewInkdocItem,
        context: Context
    ): ApiContextStore? {
        // Set only once the site of the account's organization was found
        var isLoggedIn = false
        val storeWithLoginContext = createLoginContextStore()
        val apiService = createApiService(context, storeWithLoginContext)
        val token = getWhatsNewAccessToken(
            inkdoc.user,
            inkdoc.password,
            inkdoc.siteId,
            inkdoc.organizationId,
            apiService,
            storeWithLoginContext.apiContext!!,
        )
        // The context is copied with the token and username replaced; the site found below is then
        // set on this copy.
        storeWithLoginContext.apiContext = ApiContext(storeWithLoginContext.apiContext!!).also {
            it.accessTokenContainer = token
            it.account.username = inkdoc.user
        }

        getOrganization(apiService, inkdoc.organizationId)?.let { org ->
            val site = getSite(apiService, org.slug!!)
            storeWithLoginContext.apiContext!!.site = site
            site?.let {
                slug = it.slug!!
                isLoggedIn = true
            }
        }
        return if (isLoggedIn) storeWithLoginContext else null
    }

    /**
     * The type is reified so that TypeToken captures the concrete T for Gson.
     */
    private inline fun <reified T> Map<String, Any>.toDataClass(): T {
        val json = gson.toJson(this)
        return gson.fromJson(json, object : TypeToken<T>() {}.type)
    }

    /**
     * Converts between types by serializing the receiver to JSON and parsing it back as O, so
     * fields are matched by their JSON names.
     */
    inline fun <reified I, reified O> I.convert(): O {
        val typeToken = object : TypeToken<O>() {}
        val json = gson.toJson(this)
        return gson.fromJson(json, typeToken.type)
    }

    /**
     * Example: host docs-testing.example.com splits into [docs-testing, example, com]. The
     * third-from-last part ends with "-testing", so env is testing and the cookie name is
     * accesstoken-com-testing. Hosts with fewer than three labels count as stable.
     */
    fun cookieForUrl(url: String) : String {
        val uri = URI.create(url)
        val host = uri.host; // subdomain.domain.com
        val hostTopDomains = host.split(".")   // [subdomain][domain][com]
        val env = if (hostTopDomains.size >= 3 && hostTopDomains[hostTopDomains.size-3].endsWith("-testing")) {
            "testing"
        } else {
            "stable"
        }

        val cookieName = "accesstoken-${hostTopDomains.last()}-$env"
        // The token is read from the injected apiService's current context, which getTocDataSource
        // replaces with the What's New login.
        val accessToken = apiService.apiContextStore?.apiContext?.accessTokenContainer?.accessToken
        val cookieOpts = "Secure; HttpOnly; Path=/; SameSite=None; Domain=.docs.example"
        return "$cookieName=$accessToken; $cookieOpts"
    }
    /**
     * getLayoutDirectionFromLocale returns 1 for right-to-left scripts, so a locale such as "ar"
     * gives Rtl.
     */
    fun getIndocLayoutDirection(): LayoutDirection {
        var layoutDirection = LayoutDirection.Ltr
        locale?.let {
            val isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.forLanguageTag(it))
            if (isRTL == 1) {
                layoutDirection = LayoutDirection.Rtl
            }
        }
        return layoutDirection
    }

    /**
     * Reads from the injected client's store, so after getTocDataSource it reflects the login
     * store's endpoint.
     */
    fun getReadEndpoint(): URI? {
        return apiService.apiContextStore?.apiContext?.endpoint?.readEndpoint
    }

    /**
     * Errors are logged and returned as null.
     */
    suspend fun getTitle(apiService: DalnotixApiClient, bundleId: String): Title? =
        withContext(ioDispatcher) {
            try {
                apiService.contentApi.getTitle(bundleId)?.result
            } catch (err: Exception) {
                LogUtils.logDebug("ReportingAssignedCourseRepository", err.message ?: "Get title failed")
                null
            }
        }

    /**
     * Returns null if the cloud call, the login or the title lookup fails. Only
     * FirebaseFunctionsException is logged, with its details and code; other exceptions are
     * dropped silently.
     */
    suspend fun getTocDataSource(
        context: Context
    ): Pair<FirebaseCloudWhatsNewInkdocItem, RemoteDataLoader>? {
        val whatsNewItem: FirebaseCloudWhatsNewInkdocItem = try {
            withContext(ioDispatcher) {
                fetchWhatsNewInkdocData().await()
            }
        } catch (err: Exception) {
            when (err) {
                is FirebaseFunctionsException -> {
                    LogUtils.logError("ReportingAssignedCourseRepository", "FirebaseFunctionsException: error details = ${err.details}, error code = ${err.code}")
                }
            }
            null
        } ?: return null // firebase error
        val store = loginWhatsNewAccount(whatsNewItem, context) ?: return null // login error
        // From here on the injected client uses the What's New login context, which the
        // RemoteDataLoader and cookieForUrl also rely on.
        apiService.resetServices(store) // reset
        bundleHistoryId = whatsNewItem.bundleId
        return getTitle(apiService, whatsNewItem.bundleId).let {
            LogUtils.logDebug("ReportingAssignedCourseRepository", "*** Fetched title data")
            if (it == null) return@let null // title error
            shortName = it.shortName
            locale = it.language
            // getTocUrl depends on the slug that loginWhatsNewAccount set above.
            val tocUrl = getTocUrl(it.shortName)
            val tocDataSource = RemoteDataLoader(
                apiService,
                tocUrl
            )
            return@let Pair(whatsNewItem, tocDataSource)
        }
    }

    companion object {
        const val CLOUD_FUNCTION_NAME = "whatsNewInkdocData"
    }
}
