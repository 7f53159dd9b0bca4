/*
 * Backs the home screen with LiveData built from the org feature flags, a Firestore course stream,
 * the local library and the synced CSO stores for favorite and last-read titles. Four per-section
 * network states feed one combined state. The courses section is recomputed whenever the feature
 * flags, the Firestore courses or the list passed to setAllActiveCourses changes. Last-read titles
 * come from the LAST_READ CSO, are resolved against the library and are published through
 * inkdocData. The library, sync and favorite paths call getLastReadTitles again after changing
 * data so that section stays current, and favorite toggles go to both the library and the
 * FAVORITE_TITLES store before a push is queued.
 */
package com.dalnotix.android.home

import android.app.Application
import android.content.res.Resources
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.library.DownloadEvent
import app.library.observeDownloads
import app.firebase.FirebaseManager
import app.sync.CsoStore
import app.sync.CsoSyncManager
import app.sync.CsoType
import sync.favoriteChanges
import sync.lastReadChanges
import app.sync.ScopeType
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.learning.LearningEnabled
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.cso.CsoStoreManager
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.dalnotix.android.home.firestoreDatabase.HomeInkdoc
import com.dalnotix.android.home.firestoreDatabase.LastReadInkdocs
import com.dalnotix.android.library.LibraryUpdateEvent
import com.dalnotix.android.library.contentUpdates
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.library.libraryUpdates
import com.dalnotix.android.library.UpdateCheckState
import com.dalnotix.android.library.UpdateState
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.axis.Brand
import com.dalnotix.s9object.Cso
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import java.util.Date

/**
 * The application passed in must be a DalnotixApplication, because the brand initializer casts it
 * during construction and a ClassCastException would abort creation.
 */
class HomeViewModel(
    private val repository: HomeRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData,
    val orgDataLiveData: OrgFeatureLiveData,
    firebaseManager: FirebaseManager,
    val libraryManager: LibraryManager,
    private val syncManager: CsoSyncManager,
    private val csoStoreManager: CsoStoreManager,
    application: Application
) : AndroidViewModel(application) {

    /*network handling*/
    internal val coursesNetworkState = MutableLiveData<NetworkState>()
    /**
     * Each home section reports its own loading state in one of these four fields, and
     * setHomeDataNetworkState merges them into homeDataNetworkState.
     */
    internal val inkdocNetworkState = MutableLiveData<NetworkState>()
    internal val alertsDataNetworkState = MutableLiveData<NetworkState>()
    internal val featuredContentDataNetworkState = MutableLiveData<NetworkState>()

    // Active courses set through [setAllActiveCourses]
    private val _allActiveCoursesList = MutableLiveData<List<HomeCourse>>()

    /**
     * Holds no value until one of the four section states changes, and each change is wrapped in a
     * new OneShotValue.
     */
    private val setHomeDataNetworkState: MediatorLiveData<OneShotValue<NetworkState>> = MediatorLiveData()
    val homeDataNetworkState : LiveData<OneShotValue<NetworkState>> = setHomeDataNetworkState

    /**
     * Starts as true and only changes through setInternetConnection.
     */
    private val _internetConnection = MutableLiveData<Boolean>(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    private val _userGreetingMessage = MutableLiveData<String>()
    val userGreetingMessage = _userGreetingMessage

    /**
     * Refers to whether the home tab data is currently being refreshed.
     */
    private val _isRefreshing = MutableLiveData<Boolean>()
    val isRefreshing = _isRefreshing

    /*feature flags*/
    val dueDatesEnabled = orgFeaturesLiveData.map { it?.isFeatureEnabled("enableDueDate") == true }
    /**
     * Both flags map a null feature set to false, so they read as disabled until org features
     * arrive.
     */
    val liveViewEnabled =
        orgFeaturesLiveData.map { it?.isFeatureEnabled("enableMobileLiveView") == true }

    /*home widget support*/
    private val _requestPinWidget = MutableLiveData(false)
    /**
     * Starts false, and together with showCustomIcon it drives offerPinnedWidgetEvent.
     */
    val requestPinWidget: LiveData<Boolean> = _requestPinWidget

    /**
     * Whether the org's custom app icon is enabled.
     */
    private val showCustomIcon = orgDataLiveData.map { it != null && it.first.customAppIcon.isEnabled }
    
    /**
     * Custom title of the featured content section, or null if the org has not set one.
     */
    val customFeaturedContentTitle = orgDataLiveData.map { orgFeatureLiveEvent ->
        orgFeatureLiveEvent?.first?.featuredContentSectionTitle
    }

    /**
     * Emitted when a pinned widget was requested and the custom icon is shown.
     */
    private val _offerPinnedWidgetEvent = MediatorLiveData<OneShotValue<Unit>>()

    val offerPinnedWidgetEvent: LiveData<OneShotValue<Unit>> = _offerPinnedWidgetEvent

    // Null when no api context is available
    val siteId: String?

    private var _favoriteSyncEvent: LiveData<Unit>? = null

    /**
     * Both sync sources stay null unless init finds an api context and a site id.
     */
    private var _lastReadSyncEvent: LiveData<Unit>? = null

    init {
        // siteId is assigned here, before any later initializer or method that passes it to a
        // store or to the sync manager.
        val api = AppServices.getInstance().apiContext
        siteId = api?.siteId

        // The two sources mirror each other, so the event fires from whichever input turns true
        // last and only while both are true. For example, if the widget is requested before the
        // org data arrives, the event fires once showCustomIcon becomes true.
        _offerPinnedWidgetEvent.addSource(requestPinWidget) {
            if (it == true && showCustomIcon.value == true) {
                _offerPinnedWidgetEvent.value = OneShotValue(Unit)
            }
        }
        _offerPinnedWidgetEvent.addSource(showCustomIcon) {
            if (it == true && requestPinWidget.value == true) {
                _offerPinnedWidgetEvent.value = OneShotValue(Unit)
            }
        }
        if (api != null && siteId != null) {
            // A buffer of one that drops the oldest keeps only the newest pending change when the
            // observer falls behind. The catch logs the failure and ends the stream instead of
            // throwing.
            _favoriteSyncEvent = favoriteChanges(siteId, syncManager)
                .buffer(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
                .catch { e -> LogUtils.logDebugWithThrowable(TAG, "Unable to observe favorites", e) }
                .asLiveData()
            _lastReadSyncEvent = lastReadChanges(siteId, syncManager)
                .buffer(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
                .catch { e -> LogUtils.logDebugWithThrowable(TAG, "Unable to observe last read", e) }
                .asLiveData()
        }

        // Each of the four sources republishes a combined state. LOADING wins while any other
        // section is still loading. Otherwise the state that just changed passes through as is.
        // Every change yields a new OneShotValue.
        setHomeDataNetworkState.addSource(coursesNetworkState) {
            setHomeDataNetworkState.value = OneShotValue(if(
                inkdocNetworkState.value == NetworkState.LOADING || alertsDataNetworkState.value == NetworkState.LOADING
                || featuredContentDataNetworkState.value == NetworkState.LOADING
            ) NetworkState.LOADING else it)
        }
        // With courses LOADED and inkdocs still LOADING, the courses source publishes LOADING.
        // When inkdocs then turns LOADED, this source finds no other section loading and passes
        // LOADED through.
        setHomeDataNetworkState.addSource(inkdocNetworkState) {
            setHomeDataNetworkState.value = OneShotValue(if(
                coursesNetworkState.value == NetworkState.LOADING || alertsDataNetworkState.value == NetworkState.LOADING
                || featuredContentDataNetworkState.value == NetworkState.LOADING
            ) NetworkState.LOADING else it)
        }
        setHomeDataNetworkState.addSource(alertsDataNetworkState) {
            setHomeDataNetworkState.value = OneShotValue(if(
                inkdocNetworkState.value == NetworkState.LOADING || coursesNetworkState.value == NetworkState.LOADING
                || featuredContentDataNetworkState.value == NetworkState.LOADING
            ) NetworkState.LOADING else it)
        }
        setHomeDataNetworkState.addSource(featuredContentDataNetworkState) {
            setHomeDataNetworkState.value = OneShotValue(if(
                inkdocNetworkState.value == NetworkState.LOADING || coursesNetworkState.value == NetworkState.LOADING
                || alertsDataNetworkState.value == NetworkState.LOADING
            ) NetworkState.LOADING else it)
        }
    }

    /**
     * Property initializers and init run in declaration order, so _favoriteSyncEvent is already
     * set when this line runs. This stays null when init skipped the sync setup, and the same
     * holds for lastReadSyncEvent.
     */
    val favoriteSyncEvent = _favoriteSyncEvent?.map { OneShotValue(Unit) }

    val lastReadSyncEvent = _lastReadSyncEvent?.map { OneShotValue(Unit) }

    /**
     * Whether models for Learning elements are available
     */
    private val learningEnabled: LiveData<LearningEnabled> =
        orgFeaturesLiveData.map { orgFeatures ->
            if (orgFeatures != null &&
                orgFeatures.isFeatureEnabled("enableTraining") &&
                orgFeatures.isFeatureEnabled("enableTrainingMobileBeta")
            ) {
                // Learning needs both training flags. Reporting is a separate flag carried inside
                // Enabled, and a null feature set yields Disabled.
                LearningEnabled.Enabled(
                    withReporting = orgFeatures.isFeatureEnabled(
                        "enableFieldReporting"
                    )
                )
            } else LearningEnabled.Disabled()
        }

    /**
     * Fetches a stream of [HomeCourse] from Firestore.
     */
    private val _coursesData: LiveData<List<HomeCourse>> = repository.getCoursesFromFirestore(firebaseManager)
        .also { coursesNetworkState.value = NetworkState.LOADING }
        .catch { e -> coursesNetworkState.value = NetworkState.error(e.localizedMessage ?: "error") }
        .asLiveData()

    /**
     * Throws ClassCastException if the application is not an DalnotixApplication.
     */
    val brand: Brand? = (application as DalnotixApplication).axisManager.axis.brand

    /**
     * Each source recomputes the section only once the learning flag has a value. The first source
     * also waits for the Firestore courses, while the active course list always falls back to an
     * empty list. Every computation marks coursesNetworkState as LOADED, replacing the LOADING
     * state set when the Firestore stream was created.
     */
    val coursesData: LiveData<MyCoursesSectionState> = MediatorLiveData<MyCoursesSectionState>().apply {
        addSource(learningEnabled) { isLearningEnabled ->
            val coursesData = _coursesData.value ?: return@addSource
            if (isLearningEnabled is LearningEnabled.Enabled) {
                coursesNetworkState.value = NetworkState.LOADED
                val allAssignedAndActiveCoursesList = _allActiveCoursesList.value ?: emptyList()

                val myCourses = getHomeMyCourses(coursesData, allAssignedAndActiveCoursesList)

                value = MyCoursesSectionState.Enabled(myCourses)
            } else {
                // A disabled section still counts as loaded, so it does not keep the combined home
                // state at LOADING.
                value = MyCoursesSectionState.Disabled
                coursesNetworkState.value = NetworkState.LOADED
            }
        }
        addSource(_coursesData) { coursesData ->
            val isLearningEnabled = learningEnabled.value ?: return@addSource
            if (isLearningEnabled is LearningEnabled.Enabled) {
                coursesNetworkState.value = NetworkState.LOADED
                val allAssignedAndActiveCoursesList = _allActiveCoursesList.value ?: emptyList()

                val myCourses = getHomeMyCourses(coursesData, allAssignedAndActiveCoursesList)

                value = MyCoursesSectionState.Enabled(myCourses)
            } else {
                value = MyCoursesSectionState.Disabled
                coursesNetworkState.value = NetworkState.LOADED
            }
        }
        // Unlike the first source, this one treats missing Firestore courses as an empty list
        // instead of waiting for them.
        addSource(_allActiveCoursesList) { allAssignedAndActiveCoursesList ->
            val isLearningEnabled = learningEnabled.value ?: return@addSource
            if (isLearningEnabled is LearningEnabled.Enabled) {
                coursesNetworkState.value = NetworkState.LOADED
                val coursesData = _coursesData.value ?: emptyList()

                val myCourses = getHomeMyCourses(coursesData, allAssignedAndActiveCoursesList)

                value = MyCoursesSectionState.Enabled(myCourses)
            } else {
                value = MyCoursesSectionState.Disabled
                coursesNetworkState.value = NetworkState.LOADED
            }
        }
    }

    /*Home Inkdocs (Last read bundles)*/
    val inkdocData: MutableLiveData<LastReadInkdocs> = MutableLiveData()

    /*
    * Download updates of the last read inkdocs
    * */
    private val _lastReadDownloadUpdateLiveData: LiveData<DownloadEvent> = observeDownloads(libraryManager)
        .filter { downloadEvent -> downloadEvent !is DownloadEvent.ProgressEvent &&
                inkdocData.value?.inkdocs?.any { it.bundleHistoryId == downloadEvent.info.bundleHistoryId } == true
        }
        .buffer(capacity = Int.MAX_VALUE)
        .catch { e -> LogUtils.logDebugWithThrowable(TAG, "Unable to get content update", e) }
        .asLiveData()
    /**
     * The filter drops progress events and keeps only events whose bundleHistoryId belongs to a
     * title currently in inkdocData, read when each event arrives. The unbounded buffer keeps
     * every matching event while the observer is slow.
     */
    val lastReadDownloadUpdateEvent = _lastReadDownloadUpdateLiveData.map { it }

    /**
     * Library events map one to one onto UpdateState. A stream failure is logged and also puts an
     * error into inkdocNetworkState, whose status maybeRefreshInkdocs checks.
     */
    private val _libraryUpdateEvent: LiveData<UpdateState> = libraryUpdates(libraryManager)
        .map { event ->
            when (event) {
                LibraryUpdateEvent.Started -> UpdateState.Pending
                LibraryUpdateEvent.Updated -> UpdateState.Ready
                LibraryUpdateEvent.Finished -> UpdateState.Idle
                is LibraryUpdateEvent.Failed -> UpdateState.Failed(event.e)
            }
        }
        .buffer()
        .catch { e ->
            LogUtils.logDebugWithThrowable(TAG, "Unable to get library update", e)
            inkdocNetworkState.value = NetworkState.error(e.message)
        }
        .asLiveData()
    val libraryUpdateEvent = _libraryUpdateEvent.map { it }

    /**
     * Two states count as equal only when both are UpdateFound with the same bundleHistoryId and
     * bundlePartList. Any other consecutive pair, even two identical non-UpdateFound states, is
     * still emitted.
     */
    private val _contentUpdateLiveData: LiveData<UpdateCheckState> = contentUpdates(libraryManager)
        .distinctUntilChanged { old, new ->
            old is UpdateCheckState.UpdateFound &&
                    new is UpdateCheckState.UpdateFound &&
                    old.bundleHistoryId == new.bundleHistoryId &&
                    old.bundlePartList == new.bundlePartList
        }
        .catch { e -> LogUtils.logDebugWithThrowable(TAG, "Unable to get content update", e) }
        .asLiveData()
    /**
     * Each check result that passes the distinct filter is wrapped in a fresh OneShotValue.
     */
    internal val contentUpdateEvent = _contentUpdateLiveData.map { OneShotValue(it) }

    /**
     * createDownload is called with a null second argument. The title counts as downloaded when
     * the result's state is 1000 or it is a table of contents, and a null result means not
     * downloaded.
     */
    fun isInkdocDownloaded(bundleHistoryId: String): Boolean{
        val titleDownloadState = libraryManager.createDownload(bundleHistoryId, null)
        return (titleDownloadState != null && titleDownloadState.state == 1000) ||
                (titleDownloadState != null && titleDownloadState.isToc)
    }

    fun getImageLoader() = repository.getImageLoader()

    /**
     * HomeUtils builds the text from the given resources, and the result is published as a string
     * on userGreetingMessage.
     */
    fun getUserGreetingMessage(resources: Resources) { _userGreetingMessage.value = HomeUtils().getUserGreetingMessage(resources).toString()}

    /**
     * Mutates the passed Cso in place before queuing it for a merge. It resets the creation time
     * to zero, replaces both ids with a fixed placeholder, and sets the favorites list and the
     * active flag. clientUpdateDate is epoch milliseconds divided by DATE_CALCULATOR, so
     * 1,700,000,000,123 ms becomes 1,700,000,000.123.
     */
    private fun storeFavoriteTitlesCso(
        favoriteStore: CsoStore,
        favoriteCso: Cso,
        active: Boolean,
        favorites: List<String>
    ) {
        val csos = mutableListOf<Cso>()
        favoriteCso.apply {
            createdAt = 0.toDouble()
            objectId = "__empty_id__"
            subObjectId = "__empty_id__"
            clientUpdateDate = Date().time / DATE_CALCULATOR
            data["favorites"] = favorites
            this.active = active
        }
        csos.add(favoriteCso)

        // Only the merge is queued here; onFavorite queues the push through the sync manager
        // afterwards.
        favoriteStore.enqueueMerge(csos)
    }

    fun setRequestPinWidget(value: Boolean) {
        _requestPinWidget.value = value
    }

    /**
     * For callers that cannot tell whether the library is ready: it does nothing until the library
     * reports itself initialized.
     */
    fun maybeGetLastReadTitles() {
        val isLibraryInitialized = libraryManager.library.isInitialized

        if (isLibraryInitialized) {
            getLastReadTitles()
        }
    }

    /**
     * The query sorted by last opened is used only for its row count, and the cursor is closed at
     * once; the list itself is built from the LAST_READ CSO. If the query returns null, nothing is
     * published and the inkdoc state is left unchanged.
     */
    fun getLastReadTitles() {
        val lastReadTitles = libraryManager.library.queryTitles(
            Library.SortField2.LAST_OPENED,
            null,
            null,
            null,
            null,
            false
        )

        // siteId may be null here, and the store or its first object may be absent, which the
        // checks below treat as no data.
        val lastOpenedStore = csoStoreManager.getStoreFor(CsoType.LAST_READ)
        val lastOpenedCso = lastOpenedStore?.getFirstObject(siteId)
        lastReadTitles?.let {
            inkdocNetworkState.value = NetworkState.LOADED
            val count = it.count
            it.close()

            // When there is no data in the LAST_READ table or the LAST_READ table is not
            // synced and history is empty --->> "No Inkdocs" during startup
            if (count == 0 || lastOpenedCso?.data == null) {
                inkdocData.value = LastReadInkdocs(null, emptyList())
                return
            }

            // A synced but empty CSO keeps its updatedAt, so the empty section still carries the
            // sync time.
            if (lastOpenedCso.data.isEmpty()) {
                inkdocData.value = LastReadInkdocs(lastOpenedCso.updatedAt, emptyList())
                return
            }

            inkdocData.value = getSortedLastReadItems(lastOpenedCso)
        }
    }

    /**
     * Only entries whose value is a Double count as timestamps, ordered newest first. For {a: 3.0,
     * b: 5.0, c: "x"} the order is b then a, and c is skipped. The fold stops adding at
     * INKDOC_LIMIT and skips titles the library cannot resolve or that have no bundle info, so
     * fewer than five items can result even when more entries exist.
     */
    private fun getSortedLastReadItems(
        lastReadGlobalState: Cso
    ): LastReadInkdocs {
        val library = libraryManager.library
        val updatedAt = lastReadGlobalState.updatedAt
        val titlesWithTimestamps = (lastReadGlobalState.data as Map<String, Any?>).entries
            .filter { it.value is Double }
            .sortedByDescending { it.value as Double }
        val titles = titlesWithTimestamps.fold(listOf<HomeInkdoc>()) { homeInkdocs, (titleId, _) ->
            // Limit number of items shown to 5
            if (homeInkdocs.size == INKDOC_LIMIT) return@fold homeInkdocs

            val titleObject = library.getTitleObject(titleId) ?: return@fold homeInkdocs
            val bundleInfo = library.getBundleInfo(titleObject)

            if (bundleInfo != null) {
                val bundleId = bundleInfo.bundleHistoryId
                val name = bundleInfo.title
                val thumbnailId = bundleInfo.thumbnailId
                // A title the library cannot name gets an empty short name.
                val shortName = library.getTitle(titleId)?.shortName ?: ""
                val downloaded = library.hasSomePartsDownloadedById(bundleInfo.bundleHistoryId)
                val favorite = library.isFavorited(bundleInfo.bundleHistoryId)

                homeInkdocs + HomeInkdoc(
                    bundleHistoryId = bundleId,
                    title = name,
                    thumbnailId = thumbnailId,
                    shortName = shortName,
                    downloaded = downloaded,
                    isFavorite = favorite
                )
            } else {
                homeInkdocs
            }
        }

        return LastReadInkdocs(
            updatedAt = updatedAt,
            inkdocs = titles
        )
    }

    /**
     * Feeds the third source of coursesData, so once the learning flag is known, each call
     * recomputes the courses section.
     */
    fun setAllActiveCourses(courses: List<HomeCourse>) {
        _allActiveCoursesList.value = courses
    }
    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    /**
     * Copies each Double timestamp from the LAST_READ CSO into the library for the titles it
     * lists. Missing or non-Double values are left alone. setLastReadTimestamp reports whether it
     * changed anything, and the OR across all titles means a single reload covers every change.
     */
    fun applyCsoTimestampsToLibrary() {

        val library = libraryManager.library
        val titleIds = library.getAllTitleIds(false) as List<String>

        val lastReadStore = csoStoreManager.getStoreFor(CsoType.LAST_READ)
        val lastReadCso = lastReadStore?.getFirstObject(siteId)
        lastReadCso?.let { nonNullCso ->
            var anyUpdated = false

            for (titleId in titleIds) {
                val hasValue = nonNullCso.data.containsKey(titleId) &&
                        nonNullCso.data[titleId] != null

                // Make sure value is as double
                val timestamp: Double?
                if (hasValue && nonNullCso.data[titleId] is Double) {
                    // The Double check above guarantees that this cast and the non-null assertion
                    // below hold.
                    timestamp = nonNullCso.data[titleId] as Double?
                    val updated = library.setLastReadTimestamp(titleId, timestamp!!)
                    anyUpdated = anyUpdated or updated
                }
            }

            // Reload the last read titles when any timestamp changed.
            if (anyUpdated) {
                getLastReadTitles()
            }
        }
    }

    /**
     * Every library title is set explicitly. Titles missing from the list become unfavorited, and
     * so do all titles when the CSO is inactive or has no favorites list. The section is reloaded
     * whenever a CSO exists, because favorite flags are shown on the last-read items.
     */
    fun applyCsoFavoritesToLibrary() {
        val library = libraryManager.library
        val titleIds = library.getAllTitleIds(false) as List<String>

        val favoritesStore = csoStoreManager.getStoreFor(CsoType.FAVORITE_TITLES)
        val favoriteCso = favoritesStore?.getFirstObject(siteId)
        if (favoriteCso != null) {
            for (titleId in titleIds) {
                val shouldBeFavorited =
                    favoriteCso.active &&
                            (favoriteCso.data["favorites"] as List<String>?)?.contains(
                                titleId
                            ) ?: false
                library.setFavorited(titleId, shouldBeFavorited)
            }
            getLastReadTitles()
        }
    }

    /**
     * Sets the library flag first, then rewrites the FAVORITE_TITLES CSO and queues a push. With
     * an existing list, the id is added or removed through a set, so duplicates collapse and the
     * order is not kept. Removing the last id stores an empty list with active false. With no
     * list, even when a CSO exists, a one-item list is stored as active.
     */
    fun onFavorite(isChecked: Boolean, bundleHistoryId: String) {
        val library = libraryManager.library
        val titleId = library.getTitleObject(bundleHistoryId)
        if (titleId != null) {
            library.setFavoritedFlag(titleId, isChecked)
        }
        val favoritesStore = csoStoreManager.getStoreFor(CsoType.FAVORITE_TITLES)
        if (favoritesStore != null) {
            var existingCso = favoritesStore.getFirstObject(siteId)

            var favorites: List<String>? = null
            if (existingCso != null) {
                favorites = existingCso.data["favorites"] as List<String>?
            }
            // In the case that we have no existing CSO, generate a new one for future use.
            else {
                // A new CSO is rooted at siteId, with the GLOBAL scope value and the
                // FAVORITE_TITLES type name.
                existingCso = Cso().apply {
                    data = HashMap<String, Any>()
                    rootId = siteId
                    env = ScopeType.GLOBAL.value
                    csoType = CsoType.FAVORITE_TITLES.typeName
                }
            }

            if (favorites != null) {
                val newFavorites = favorites.toHashSet()
                if (isChecked) {
                    newFavorites.add(bundleHistoryId)
                } else {
                    newFavorites.remove(bundleHistoryId)
                }

                val favoriteIds = newFavorites.toMutableList()
                storeFavoriteTitlesCso(
                    favoritesStore,
                    existingCso,
                    favoriteIds.isNotEmpty(),
                    favoriteIds
                )
            } else {
                val favoriteIds: MutableList<String> = mutableListOf()
                favoriteIds.add(bundleHistoryId)
                storeFavoriteTitlesCso(favoritesStore, existingCso, true, favoriteIds)
            }

            syncManager.enqueuePush(CsoType.FAVORITE_TITLES)
        }

        // Runs even without a favorites store, so the section reflects the library flag set above.
        getLastReadTitles()
    }

    /**
     * Does nothing without a site id. It starts the library sorted by last opened and schedules a
     * global sync, and it reloads the section now only if the library is already initialized.
     */
    fun syncLibraryState() {
        val newSiteId = siteId ?: return
        libraryManager.start(getApplication<Application>(), Library.SortField2.LAST_OPENED)
        syncManager.scheduleSync(newSiteId, ScopeType.GLOBAL)
        if (libraryManager.library.isInitialized) {
            getLastReadTitles()
        }
    }

    /**
     * Retries only after a failure. When the inkdoc state has FAILED status, the library is
     * started again and a sync is scheduled; any other state, including no state yet, is left
     * alone.
     */
    fun maybeRefreshInkdocs() {

        val fetchState = inkdocNetworkState.value

        if(fetchState?.status == Status.FAILED){
                libraryManager.start(getApplication<Application>(), Library.SortField2.LAST_OPENED)
                syncManager.scheduleSync(siteId, ScopeType.GLOBAL)
        }
    }

    companion object {
        private const val TAG = "HomeViewModel"
    }

}

private const val TAG = "HomeViewModel"
/**
 * INKDOC_LIMIT caps the last-read list, and DATE_CALCULATOR turns the milliseconds from Date into
 * seconds for clientUpdateDate.
 */
private const val INKDOC_LIMIT = 5
private const val DATE_CALCULATOR = 1000.0
