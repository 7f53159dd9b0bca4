/*
 * Supplies the app's shared services and builds repositories on demand, mostly by forwarding to
 * the AppServices singleton captured when the locator is constructed. Two lazily resolved API
 * clients back apiService and whatsNewApiService, taken from the default and active providers
 * respectively. Disk work goes to a single-thread executor and network work to a five-thread pool,
 * both created once per locator. getRepository maps each DalnotixRepository.Type to a freshly
 * constructed repository and wires it from these properties.
 */
package com.dalnotix.android.axis.serviceLocator

import android.content.Context
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.reporting.ReportingRepository
import com.dalnotix.android.axis.learning.repository.FieldReportingRepository
import com.dalnotix.android.axis.learning.repository.InkdocTocRepository
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.repository.ReportingAssignedCourseRepository
import com.dalnotix.android.axis.learning.repository.ReportingCourseRepository
import com.dalnotix.android.axis.learning.repository.WhatsNewTocRepository
import com.dalnotix.android.axis.login.repository.LauncherRepository
import com.dalnotix.android.axis.login.repository.SiteRepository
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.home.HomeRepository
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.AlertsManager
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.api.Endpoint
import api.service.DalnotixApiClient
import app.language.LanguageRepositoryImpl
import app.prefs.UserProfile
import app.firebase.FirebaseManager
import coroutines.DispatcherProvider
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class DefaultServiceLocator(val applicationContext: Context): ServiceLocator {

    /**
     * With a single thread, disk tasks submitted through diskIOExecutor run one at a time in
     * submission order.
     */
    private val DISK_IO = Executors.newSingleThreadExecutor()
    /**
     * Up to five network tasks run at once, and any further tasks wait in the queue.
     */
    private val NETWORK_IO = Executors.newFixedThreadPool(5)
    /**
     * Fetched once at construction; the getters below read its properties on each access, so they
     * reflect its current state.
     */
    private val app = AppServices.getInstance()

    /**
     * Resolved on the first access to apiService and reused afterwards, even if
     * app.defaultProvider later changes.
     */
    private val api: DalnotixApiClient by lazy {
        app.defaultProvider
    }

    /**
     * Cached lazily the same way as api, but taken from the active provider.
     */
    private val whatsNewApi: DalnotixApiClient by lazy {
        app.activeProvider
    }

    override val apiService: DalnotixApiClient
        get() = api

    override val whatsNewApiService: DalnotixApiClient
        get() = whatsNewApi

    /**
     * Passed straight through, so it is null when the app has no session; the REPORTING and
     * ASSIGNED_COURSE_FIELD_REPORTING branches receive it as-is.
     */
    override val userProfile: UserProfile?
        get() = app.apiSession

    override val alertsManager: AlertsManager
        get() = app.appConfig

    override val library: Library
        get() = app.library

    override val libraryManager: LibraryManager
        get() = app.libraryManager

    override val bitmapFetcher: BitmapLoader
        get() = app.settingsStore

    override val networkExecutor: Executor
        get() = NETWORK_IO

    override val diskIOExecutor: Executor
        get() = DISK_IO

    /**
     * Builds a new repository on every call with no caching, so two calls with the same type
     * return separate instances that share only this locator's services and executors. The when
     * expression has no else branch, so adding a Type value breaks compilation until a branch is
     * added here.
     */
    override fun getRepository(type: DalnotixRepository.Type): DalnotixRepository =
        when(type) {
            DalnotixRepository.Type.ALERTS -> {
                AlertsRepository(apiService, alertsManager, app.environment, app.library, app)
            }
            DalnotixRepository.Type.LEARNING -> {
                // Throws NullPointerException if app.environment is null, while the
                // alerts branch passes it through as-is.
                LearningRepository(
                    apiService,
                    networkExecutor,
                    FirebaseManager.getInstance(applicationContext),
                    app,
                    app.environment!!
                )
            }
            DalnotixRepository.Type.CONTENT_STATUS -> {
                LibraryContentRepository(
                    library,
                    libraryManager,
                    bitmapFetcher
                )
            }
            // The repository receives the dev-mode value as of this call, and a later toggle
            // reaches only repositories built after it.
            DalnotixRepository.Type.SITE -> {
                SiteRepository(
                    apiService,
                    isDevModeEnabled
                )
            }
            DalnotixRepository.Type.LAUNCHER -> {
                LauncherRepository(
                    apiService,
                    app
                )
            }
            DalnotixRepository.Type.HOME -> {
                HomeRepository(
                    apiService
                )
            }
            DalnotixRepository.Type.REPORTING -> {
                ReportingRepository(
                    apiService,
                    userProfile
                )
            }
            DalnotixRepository.Type.FIELD_REPORTING -> {
                FieldReportingRepository(
                    apiService
                )
            }
            DalnotixRepository.Type.COURSE_FIELD_REPORTING -> {
                ReportingCourseRepository(
                    apiService
                )
            }
            DalnotixRepository.Type.ASSIGNED_COURSE_FIELD_REPORTING -> {
                ReportingAssignedCourseRepository(
                    apiService,
                    userProfile
                )
            }
            // The read endpoint is null when there is no API context or endpoint, and the site
            // slug falls back to an empty string when the context or site is missing.
            DalnotixRepository.Type.INKDOC_TOC -> {
                InkdocTocRepository(
                    libraryManager,
                    library,
                    apiService,
                    app.apiContext?.endpoint?.readEndpoint,
                    app.apiContext?.site?.slug ?: ""
                )
            }
            DalnotixRepository.Type.LANGUAGE_PREFERENCE -> {
                LanguageRepositoryImpl(apiService)
            }
            // Fetches with the active-provider client but takes the endpoint and read URI from the
            // default client's context store. If any link in that chain is null, it falls back to
            // Endpoint.RELEASE_ENDPOINT; for example, a missing context store yields
            // RELEASE_ENDPOINT and its readEndpoint.
            DalnotixRepository.Type.WHATS_NEW_INKDOC_TOC -> {
                WhatsNewTocRepository(
                    whatsNewApiService,
                ioDispatcher = DispatcherProvider.io(),
                endpoint = apiService.apiContextStore?.apiContext?.endpoint ?: Endpoint.RELEASE_ENDPOINT,
                readUri = apiService.apiContextStore?.apiContext?.endpoint?.readEndpoint ?: Endpoint.RELEASE_ENDPOINT.readEndpoint,
                firebaseManager = FirebaseManager.getInstance(applicationContext),
                deviceId = app?.apiContext?.deviceId,
                deviceType = app?.apiContext?.deviceType
                )
            }

        }

    /**
     * Read from the application's dev-mode settings on each access.
     */
    override val isDevModeEnabled: Boolean
        get() = DalnotixApplication.get(applicationContext).isDevModeEnabled
}
