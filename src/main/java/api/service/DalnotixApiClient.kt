package api.service

import android.content.Context
import android.util.Log
import com.dalnotix.android.api.HttpException
import com.dalnotix.android.api.NodeHttpException
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ThumbnailModel
import com.dalnotix.api.ApiContextStore
import com.dalnotix.api.ApiErrorCode
import com.dalnotix.api.AuthErrorObserver
import com.dalnotix.api.Endpoint
import com.dalnotix.api.FileRequest
import com.dalnotix.api.NodeError
import com.dalnotix.s9object.AccessToken
import com.dalnotix.s9object.AnalyticsContext
import com.google.gson.Gson
import java.io.IOException
import java.net.URI
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's client of its backend: builds the Retrofit services against the endpoints of the
 * bound [ApiContextStore] (or the base URL setting), and signs each request with the signed-in
 * user's access token.
 */
class DalnotixApiClient(context: Context, private val analyticsContext: AnalyticsContext?) {
    private val appContext: Context = context.applicationContext ?: context
    /** Each observer with the executor that its callbacks run on. */
    private val authErrorObservers = ConcurrentHashMap<AuthErrorObserver, Executor>()
    private val analyticsHeader: String = Gson().toJson(analyticsContext)

    /** The store whose context gives the endpoints and the access token. */
    var apiContextStore: ApiContextStore? = null
        private set

    private val httpClient: OkHttpClient = baseClientBuilder.addInterceptor(Interceptor { chain ->
        val request = chain.request()
        val method = request.tag(Invocation::class.java)?.method()
        val builder = request.newBuilder().header("X-AnalyticsContext", analyticsHeader)
        val token = accessTokenString
        if (token != null && method?.isAnnotationPresent(Unauthenticated::class.java) != true) {
            builder.header("Authorization", "Bearer $token")
        }
        // A full URL that a call builds from an endpoint (Live View names the organisation's read
        // host) follows the base URL setting too, path kept.
        baseUrlSetting()?.toHttpUrlOrNull()?.takeIf { it.host != request.url.host }?.let { base ->
            builder.url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build())
        }
        val signed = builder.build()
        val response = try {
            chain.proceed(signed)
        } catch (e: IOException) {
            if (method?.isAnnotationPresent(Retry::class.java) != true) throw e
            chain.proceed(signed)
        }
        // An auth error that the answer names goes to the observers; a 401 that names none, on a call
        // that needs a valid session, tells them that the access token is invalid or expired.
        if (!response.isSuccessful && observesAuthErrors()) {
            (authErrorCallback(response) ?: AuthErrorObserver::onInvalidOrExpiredAccessToken.takeIf {
                response.code == 401 && method?.isAnnotationPresent(ReauthRequiredAnnotation::class.java) == true
            })?.let { notifyAuthErrorObservers(it) }
        }
        response
    }).build()

    init {
        instance = this
        resetServices(appContext as? ApiContextStore)
    }

    lateinit var apiService: CoreApi
        private set
    lateinit var accountsApiClient: AuthApi
        private set
    lateinit var searchApi: LibrarySearchApi
        private set
    lateinit var pushApi: DeviceApi
        private set
    lateinit var coursesApi: AssignedCourseApi
        private set
    lateinit var coursesProgressApi: ReportingApi
        private set
    lateinit var noticeApi: NoticeApi
        private set
    lateinit var teamsApi: TeamsApi
        private set
    lateinit var contentApi: ContentApi
        private set
    lateinit var accessTokenApi: AccessTokenApi
        private set
    lateinit var feedbackApi: FeedbackApi
        private set
    /** The live-view service (TOC, notes, search, glossary, file checks); every call takes a full URL. */
    lateinit var profileApi: LiveViewApi
        private set

    /** The services' image loader, sharing this client's signed HTTP client. */
    val imageLoader: coil.ImageLoader by lazy {
        coil.ImageLoader.Builder(appContext).okHttpClient(httpClient)
            .components { add(thumbnailMapper) }
            .build()
    }

    /** A bundle's thumbnail (search results, download notifications) is the file of its thumbnail id. */
    private val thumbnailMapper = object : coil.map.Mapper<ThumbnailModel, String> {
        override fun map(data: ThumbnailModel, options: coil.request.Options): String? = data.thumbnailId?.let {
            baseUrl((apiContextStore?.apiContext?.endpoint ?: Endpoint.RELEASE_ENDPOINT).apiEndpoint) + "files/" + it
        }
    }

    /** Empties the image loader's memory cache, e.g. when the profile's services shut down. */
    fun clearImageCaches() {
        imageLoader.memoryCache?.clear()
    }

    /** The id that this app's devices are registered under for push notifications. */
    val stableAppId: String
        get() = appContext.packageName

    /** Rebuilds every service against the given store's endpoints and token. */
    fun resetServices(store: ApiContextStore?) {
        apiContextStore = store
        val endpoint = store?.takeIf { it.isOperational }?.apiContext?.endpoint ?: Endpoint.RELEASE_ENDPOINT
        apiService = create(endpoint.apiEndpoint)
        accountsApiClient = create(endpoint.accountsEndpoint)
        searchApi = create(endpoint.searchEndpoint)
        pushApi = create(endpoint.pushEndpoint)
        coursesApi = create(endpoint.coursesEndpoint)
        coursesProgressApi = create(endpoint.coursesEndpoint)
        noticeApi = create(endpoint.noticeEndpoint)
        teamsApi = create(endpoint.teamsEndpoint)
        contentApi = create(endpoint.apiEndpoint)
        accessTokenApi = create(endpoint.accountsEndpoint)
        feedbackApi = create(endpoint.feedbackEndpoint)
        profileApi = create(endpoint.readEndpoint)
    }

    /** The core service, logging each request and its status. */
    fun getApiServiceWithLogging(): CoreApi {
        val logging = httpClient.newBuilder().addInterceptor(Interceptor { chain ->
            chain.proceed(chain.request()).also { Log.d(TAG, "${chain.request().method} ${chain.request().url} -> ${it.code}") }
        }).build()
        val endpoint = apiContextStore?.apiContext?.endpoint ?: Endpoint.RELEASE_ENDPOINT
        return retrofit(baseUrl(endpoint.apiEndpoint), logging).create(CoreApi::class.java)
    }

    val accessTokenContainer: AccessToken?
        get() = apiContextStore?.apiContext?.accessTokenContainer

    val accessTokenString: String?
        get() = accessTokenContainer?.accessToken?.takeIf { it.isNotEmpty() }

    /** Whether the user lets this app post notifications. */
    fun areNotificationsEnabled(): Boolean =
        androidx.core.app.NotificationManagerCompat.from(appContext).areNotificationsEnabled()

    fun hasAccessToken(): Boolean = accessTokenString != null

    /** A request for the file with the given id on the API host, signed with the access token. */
    fun createFileRequest(fileId: String, callback: FileRequest.Callback): FileRequest {
        val endpoint = apiContextStore?.apiContext?.endpoint ?: Endpoint.RELEASE_ENDPOINT
        return FileRequest(URL(URL(baseUrl(endpoint.apiEndpoint)), "files/$fileId"), accessTokenString, callback)
    }

    fun isStoreOperational(): Boolean = apiContextStore?.isOperational == true

    /** The signed-in user's access token, or null when there is none. */
    val accessToken: String?
        get() = accessTokenString

    /** Auth errors concern a signed-in user only. */
    fun observesAuthErrors(): Boolean = hasAccessToken()

    fun registerAuthErrorObserver(observer: AuthErrorObserver, executor: Executor = Executor { it.run() }) {
        authErrorObservers[observer] = executor
    }

    fun unregisterAuthErrorObserver(observer: AuthErrorObserver) {
        authErrorObservers.remove(observer)
    }

    /** Tells each auth-error observer, on its executor, that the access token is invalid or expired. */
    fun notifyInvalidAccessToken() = notifyAuthErrorObservers(AuthErrorObserver::onInvalidOrExpiredAccessToken)

    private fun notifyAuthErrorObservers(callback: (AuthErrorObserver) -> Unit) {
        authErrorObservers.forEach { (observer, executor) -> executor.execute { callback(observer) } }
    }

    /**
     * The observers' callback for the auth error in an error answer: a node service's [NodeError] on a 401, or a
     * core service's status whose code requires reauthentication; null when the answer is no auth error.
     */
    private fun authErrorCallback(response: okhttp3.Response): ((AuthErrorObserver) -> Unit)? {
        val body = response.peekBody(Long.MAX_VALUE).string()
        val node = runCatching { Gson().fromJson(body, NodeError::class.java) }.getOrNull()
        val core = runCatching { Gson().fromJson(body, com.dalnotix.api.Response::class.java) }.getOrNull()
        val (code, unknown) = when {
            node != null && NodeHttpException(response.code, node).isUnauthorized() ->
                node.info?.code to { observer: AuthErrorObserver -> observer.onUnknownAuthError(node) }
            core != null && HttpException(response.code, core).requiresReauthentication ->
                core.status!!.statusCode to { observer: AuthErrorObserver -> observer.onUnknownAuthError(core.status!!) }
            else -> return null
        }
        return when (code) {
            ApiErrorCode.DEVICE_BANNED -> AuthErrorObserver::onDeviceBanned
            ApiErrorCode.DEVICE_LIMIT_EXCEEDED -> AuthErrorObserver::onDeviceLimitExceeded
            ApiErrorCode.DEVICE_DEREGISTERED -> AuthErrorObserver::onDeviceRemotelyDeregistered
            ApiErrorCode.KILL_SWITCH -> AuthErrorObserver::onKillSwitch
            ApiErrorCode.MISSING_CONSENT -> AuthErrorObserver::onMissingConsent
            ApiErrorCode.INVALID_CREDENTIALS -> AuthErrorObserver::onInvalidUserCredentials
            ApiErrorCode.INVALID_FOR_SITE -> AuthErrorObserver::onInvalidSite
            ApiErrorCode.INVALID_ACCESS_TOKEN -> AuthErrorObserver::onInvalidOrExpiredAccessToken
            else -> if (ApiErrorCode.isKindOfError(code, ApiErrorCode.AUTHENTICATION_REQUIRED)) AuthErrorObserver::onInvalidOrExpiredAccessToken else unknown
        }
    }

    private inline fun <reified T> create(endpoint: URI): T =
        retrofit(baseUrl(endpoint), httpClient, T::class.java in APP_CALL_SERVICES, T::class.java in NODE_SERVICES).create(T::class.java)

    private fun retrofit(baseUrl: String, client: OkHttpClient, appCalls: Boolean = true, nodeCalls: Boolean = false): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .apply { if (appCalls || nodeCalls) addCallAdapterFactory(AppCallAdapterFactory(nodeCalls)) }
        // Callbacks run on the main thread, as Retrofit does on a device, also where it doesn't
        // detect Android (Robolectric).
        .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(appContext))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /** The base URL setting, or null when it is not set. */
    private fun baseUrlSetting(): String? =
        (appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(BASE_URL_KEY, null)
            ?: appContext.getString(R.string.api_base_url)).ifEmpty { null }

    /** The base URL setting when it is set, else the endpoint; always ending in '/'. */
    fun baseUrl(endpoint: URI): String {
        val url = baseUrlSetting() ?: endpoint.toString()
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * The app's calls (ApiCall): the app's Java callers take an error status as the app's [HttpException],
     * thrown by execute and handed to onFailure. Callbacks written in Kotlin against Retrofit's own Callback
     * still get the error response in onResponse.
     * The Node services' ([nodeCalls]) error answers reach every caller, suspend calls included, as
     * [NodeHttpException].
     */
    private class AppCallAdapterFactory(private val nodeCalls: Boolean) : CallAdapter.Factory() {
        override fun get(returnType: java.lang.reflect.Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != Call::class.java) return null
            @Suppress("UNCHECKED_CAST")
            val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Call<Any>>
            val errors = retrofit.responseBodyConverter<Any>(if (nodeCalls) NodeError::class.java else com.dalnotix.api.Response::class.java, arrayOf())
            return object : CallAdapter<Any, Call<Any>> {
                override fun responseType() = delegate.responseType()
                override fun adapt(call: Call<Any>): Call<Any> = AppCall(delegate.adapt(call), errors, nodeCalls)
            }
        }
    }

    private class AppCall<T>(
        private val delegate: Call<T>,
        private val errors: Converter<ResponseBody, Any>,
        private val nodeCalls: Boolean
    ) : Call<T> by delegate {
        override fun execute(): retrofit2.Response<T> = delegate.execute().also { if (!it.isSuccessful) throw httpException(it) }

        override fun enqueue(callback: Callback<T>) {
            if (!nodeCalls && callback.javaClass.isAnnotationPresent(Metadata::class.java)) return delegate.enqueue(callback)
            delegate.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) =
                    if (response.isSuccessful) callback.onResponse(this@AppCall, response)
                    else callback.onFailure(this@AppCall, httpException(response))

                override fun onFailure(call: Call<T>, t: Throwable) = callback.onFailure(this@AppCall, t)
            })
        }

        override fun clone(): Call<T> = AppCall(delegate.clone(), errors, nodeCalls)

        /** The error status with the backend's error answer (an empty one when the body isn't one). */
        private fun httpException(response: retrofit2.Response<T>): IOException {
            val answer = response.errorBody()?.let { runCatching { errors.convert(it) }.getOrNull() }
            return if (nodeCalls) NodeHttpException(response.code(), answer as? NodeError)
            else HttpException(response.code(), answer as? com.dalnotix.api.Response<*> ?: com.dalnotix.api.Response<Any>())
        }
    }

    companion object {
        private const val TAG = "DalnotixApiClient"
        /** The services whose methods return the app's ApiCall. */
        private val APP_CALL_SERVICES = setOf(CoreApi::class.java, AuthApi::class.java, LibrarySearchApi::class.java)
        /** The Node services (v1/...). */
        private val NODE_SERVICES = setOf(
            AssignedCourseApi::class.java, ReportingApi::class.java, NoticeApi::class.java,
            TeamsApi::class.java, DeviceApi::class.java, FeedbackApi::class.java
        )
        const val PREFERENCES = "dalnotix_api"
        const val BASE_URL_KEY = "base_url"

        private val sharedClient = OkHttpClient()
        private var instance: DalnotixApiClient? = null

        /** A builder sharing the app's connection pool and dispatcher. */
        @JvmStatic
        val baseClientBuilder: OkHttpClient.Builder
            get() = sharedClient.newBuilder()

        /** The client created last. */
        @JvmStatic
        fun getInstance(): DalnotixApiClient = checkNotNull(instance) { "No DalnotixApiClient yet" }

        /** Drops the pooled connections, e.g. when the network or the user changes. */
        @JvmStatic
        fun clearConnectionPool() = sharedClient.connectionPool.evictAll()

        /** The features that this client turns on beside those the organization's list enables; none yet. */
        @JvmStatic
        fun getDefaultFeatures(): List<String> = emptyList()
    }
}
