/*
 * Backs an inkdoc's reading screen. It loads the table of contents through a RemoteDataLoader,
 * republishes it as InkdocViewData, and holds the selected exhibit, note and search keyword. Those
 * three values merge into LiveWebViewSettings, which getExhibitUrl turns into the web page
 * address, and the keyword also drives paged search, suggestions and glossary lookups. The view
 * mode depends on the AR flag, showSingleReaderView, the org's live view setting and the
 * WEB/OFFLINE toggle, and the user's reader-view choice is kept in Firestore. For AR inkdocs,
 * exhibit GIF links from storage listings are published only while arFeaturesLoaded is true.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.net.Uri
import android.text.Html
import android.util.DisplayMetrics
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.paging.cachedIn
import app.ask.AskDalnotixRepository
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.dalnotix.android.ContentSource
import com.dalnotix.android.LiveWebViewSettings
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.ReaderViewMode
import com.dalnotix.android.TocData
import com.dalnotix.android.UpdateAction
import com.dalnotix.android.axis.getViewType
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.InkdocTocRepository
import com.dalnotix.android.content.SearchIndex
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData
import com.dalnotix.android.library.DownloadState
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.live.LiveToc
import com.dalnotix.live.LiveViewNotesResultItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.liveview.InkdocViewData
import app.liveview.LiveSearchScreenState
import app.liveview.LiveSearchType
import app.liveview.NotebookDayData
import app.liveview.NotebookDayHighlightData
import app.liveview.RemoteDataLoader
import app.liveview.chaptersById
import app.liveview.epochMillisToDate
import app.liveview.exhibitToChapterIds
import app.liveview.exhibitsById
import app.liveview.unitsById
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.ask.api.AskDalnotixApiService
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.home.filterTocData
import com.dalnotix.axis.OrgFeatures
import app.firebase.FirebaseManager
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale

/**
 * Page size for both the paged search results and the suggestions built from the search keyword.
 */
private const val PAGED_RESULT_PAGE_SIZE = 20

/** Set when the org's features list "enableEnhancedExperienceForAllInkdocs" (live view for every inkdoc). */
private val OrgFeatures.isEnhancedExperienceForAllInkdocsEnabled: Boolean
    get() = isFeatureEnabled("enableEnhancedExperienceForAllInkdocs")

class InkdocTocViewModel(
    internal val repository: InkdocTocRepository,
    internal val askDalnotixRepository: AskDalnotixRepository,
    val bundleHistoryId: String,
    val showSingleReaderView: Boolean,
    val orgFeaturesLiveData: OrgFeaturesLiveData,
    val orgDataLiveData: OrgFeatureLiveData,
    val firebaseManager: FirebaseManager?,
) : ViewModel() {
    // Becomes true once the inkdoc list for this slug is found to contain bundleHistoryId. Only
    // checkInkdocIsIndexed sets it.
    private val _askDalnotixInkdoc = MutableStateFlow(false)
    val askDalnotixInkdoc: MutableStateFlow<Boolean> = _askDalnotixInkdoc

    // Starts empty and is replaced only when getDistributionDomain gets a String back from the
    // repository.
    private val _cloudfrontDomain = MutableStateFlow("")
    val cloudfrontDomain: MutableStateFlow<String> = _cloudfrontDomain

    // Internal so the isPollyEnabledForExhibit extension can write it. That extension sets it true
    // only when the repository answers with data equal to true.
    internal val _isPollyEnabledForExhibit = MutableStateFlow(false)
    val isPollyEnabledForExhibit: MutableStateFlow<Boolean> = _isPollyEnabledForExhibit

    private val _layoutDirection = MutableLiveData(LayoutDirection.Ltr)
    private val _locale = MutableLiveData(Locale.getDefault())
    // Starts as LIVE_VIEW and is recomputed in init whenever the AR flag, the live view flag or
    // the toggle changes.
    private var _inkdocViewType = MediatorLiveData(ReaderViewMode.LIVE_VIEW)
    val inkdocViewType: MediatorLiveData<ReaderViewMode> = _inkdocViewType

    // Must be assigned before inkdocViewData and networkState below, because both read it while
    // the object is still being built.
    private var tocDataSource: RemoteDataLoader = getTocDataSource()

    private var _selectedExhibit = MutableLiveData<String?>()
    val selectedExhibit: LiveData<String?>
        get() = _selectedExhibit

    private val _selectedNote = MutableLiveData<String?>()
    val selectedNote: LiveData<String?>
        get() = _selectedNote

    val inkdocViewData: LiveData<InkdocViewData> = tocDataSource.result.map { tocData -> toInkdocViewData(tocData) }

    // Requires a non-null bundleHistoryId on the LiveToc. A missing title or thumbnail becomes an
    // empty string.
    private fun toInkdocViewData(tocData: LiveToc) = InkdocViewData(
        bundleHistoryId = tocData.bundleHistoryId!!,
        title = tocData.metadata?.title ?: "",
        fullSizeThumbnailUrl = tocData.metadata?.fullSizeThumbnailUrl ?: "",
        allUnits = tocData.unitsById(),
        allExhibits = tocData.exhibitsById(),
        allChapters = tocData.chaptersById(),
        slug = repository.slug,
        exhibitToChapterMap = tocData.exhibitToChapterIds()
    )

    private val _selectedGlossaryItem = MutableLiveData<SearchIndex.GlossaryTerm>()
    val selectedGlossaryItem: LiveData<SearchIndex.GlossaryTerm>
        get() = _selectedGlossaryItem

    private val _searchKeyword = MutableLiveData<String>()
    val searchKeyword: MutableLiveData<String>
        get() = _searchKeyword

    private val _inkdocWebViewSettings = MediatorLiveData<LiveWebViewSettings>()
    val inkdocWebViewSettings: MediatorLiveData<LiveWebViewSettings>
        get() = _inkdocWebViewSettings

    private var _isDetailOpen = MutableLiveData(false)
    val isDetailOpen: LiveData<Boolean>
        get() = _isDetailOpen

    private var _arInkdoc = MutableLiveData(false)
    val arInkdoc: MutableLiveData<Boolean>
        get() = _arInkdoc

    private var _arFeaturesLoaded = MutableLiveData(false)

    val arFeaturesLoaded: MutableLiveData<Boolean>
        get() = _arFeaturesLoaded

    val networkState: LiveData<NetworkState> = tocDataSource.networkState

    /**
     * Live view counts as enabled until org features load successfully. Ask Dalnotix and Polly
     * below count as disabled until then.
     */
    val liveViewData: LiveData<Boolean> = orgFeaturesLiveData.map {
        it?.isEnhancedExperienceForAllInkdocsEnabled ?: true
    }

    // distinctUntilChanged drops repeated equal values, so an unchanged org pair does not emit
    // again. Each flag is false while the pair or its first part is null.
    val askDalnotixData: LiveData<AskDalnotixData> =
        orgDataLiveData.distinctUntilChanged().map {
            AskDalnotixData(
                it?.first?.enableAskDalnotix ?: false,
                it?.first?.enableFAQ ?: false,
                it?.first?.enableSummary ?: false,
            )
        }

    // Follows the same null rule as askDalnotixData: Polly counts as off until org data with a
    // first part arrives.
    val enablePolly: LiveData<Boolean> =
        orgDataLiveData.distinctUntilChanged().map {
            it?.first?.enablePolly ?: false
        }

    // combine waits until both flows have a value, so nothing is emitted before an exhibit is set,
    // even to null. After that, each change of either yields a (pollyEnabled, exhibitId) pair.
    val shouldCheckExhibitMP3 = _selectedExhibit.asFlow().combine(enablePolly.asFlow()) { exhibitId, pollyEnabled ->
        shouldCheckExhibitMP3(exhibitId = exhibitId, isCheckExhibitMP3Enabled = pollyEnabled)
    }.asLiveData()

    // Starts true. The init block keeps it in step with the org setting and forces it false for AR
    // inkdocs.
    private var _liveViewEnabled = MediatorLiveData(true)

    val liveViewEnabled: MediatorLiveData<Boolean>
        get() = _liveViewEnabled

    private val _inkdocWebviewData = MediatorLiveData<Pair<InkdocViewData?, Map<String, Map<String, String>>?>>()
    val inkdocWebviewData: MediatorLiveData<Pair<InkdocViewData?, Map<String, Map<String, String>>?>>
        get() = _inkdocWebviewData

    private val _inkdocARData = MediatorLiveData<Map<String, Map<String, String>>?>()
    val inkdocARData: MediatorLiveData<Map<String, Map<String, String>>?>
        get() = _inkdocARData

    // Keyed by exhibit id. Each value maps every AR exhibit id to a GIF download link string, and
    // getExhibitUrlMap fills it.
    val exhibitImageMapsLiveData = MutableLiveData<Map<String, Map<String, String>>>(emptyMap())

    /** true when reader only view is selected for this inkdoc by the user */
    val firestoreReaderViewState = MutableLiveData<Boolean?>(null)
    private val _liveSearchScreenState = MutableLiveData<LiveSearchScreenState>()
    val liveSearchScreenState: LiveData<LiveSearchScreenState>
        get() = _liveSearchScreenState
    // Starts as WEB and is changed by updateToggleSelection or by the Firestore read in
    // isReaderViewInkdocForUser. It must not be set to null, because the toggle source in init
    // dereferences it.
    val toggleSelectedState = MutableLiveData(ContentSource.WEB)

    private val _liveSearchType = MutableLiveData<LiveSearchType>()
    val liveSearchType: LiveData<LiveSearchType>
        get() = _liveSearchType

    // Reassigning this var leaves dateSortedItems reading the earlier source's notes, because that
    // mapping is made once during construction.
    var liveViewNotebookDataSource =
        repository.getLiveNotesResultsDataSource(bundleHistoryId)

    // glossaryLoaded is bound to this object at construction. The keyword flows below read the
    // property each time the keyword changes, so they pick up a replacement.
    var liveViewGlossaryDataSource =
        repository.getLiveGlossaryDataSource(getShortName(bundleHistoryId))

    // A null notes list is treated as empty, which gives an empty day list.
    val dateSortedItems: LiveData<List<NotebookDayData>> = liveViewNotebookDataSource.notes.map { notes ->
        sortByDate(notes.orEmpty())
    }

    val readerTocData = MutableLiveData<TocData>()
    val buttonState = MutableLiveData<UpdateAction>(UpdateAction.DOWNLOAD)
    val inkdocDownloading = MutableLiveData<NetworkState?>(null)
    val layoutDirection: LiveData<LayoutDirection> = _layoutDirection
    val locale: LiveData<Locale> = _locale
    @OptIn(ExperimentalCoroutinesApi::class)
    val liveSearchResult = _searchKeyword.asFlow().flatMapLatest {
        repository.liveSearchResults(it, getShortName(bundleHistoryId), PAGED_RESULT_PAGE_SIZE)
    }.cachedIn(viewModelScope)

    @OptIn(ExperimentalCoroutinesApi::class)
    val glossaryMatch =
        _searchKeyword.asFlow().flatMapLatest { liveViewGlossaryDataSource.findMatchingItem(it) }

    @OptIn(ExperimentalCoroutinesApi::class)
    val filteredGlossary =
        _searchKeyword.asFlow().flatMapLatest { liveViewGlossaryDataSource.filterGlossary(it) }

    // Becomes true once the glossary source holds any non-null result, even an empty one.
    val glossaryLoaded: LiveData<Boolean> =
        liveViewGlossaryDataSource.searchResults.map { it != null }

    @OptIn(ExperimentalCoroutinesApi::class)
    val liveSearchSuggestion =
        _searchKeyword.asFlow().flatMapLatest {
            repository.liveSearchSuggestion(it, getShortName(bundleHistoryId), PAGED_RESULT_PAGE_SIZE)
        }
            .cachedIn(viewModelScope)

    val slug: String
        get() = repository.slug

    private fun getTocDataSource(): RemoteDataLoader {
        return repository.getTocDataSource(bundleHistoryId)
    }

    // Runs after every property above, because Kotlin initializes properties and init blocks in
    // text order. Every source wired here must already exist.
    init {
        // Layout direction and locale are read only once, here, and later repository changes are
        // not picked up.
        _layoutDirection.value = repository.getIndocLayoutDirection(bundleHistoryId)
        _locale.value = repository.getInkdocLocale(bundleHistoryId)

        // connect the main live data sources
        _liveViewEnabled.addSource(liveViewData) {
            _liveViewEnabled.value = it
        }
        // An AR inkdoc has no live view; any other takes the org's setting, off while it is unknown.
        _liveViewEnabled.addSource(_arInkdoc) { isArInkdoc ->
            _liveViewEnabled.value = if (isArInkdoc == true) false else liveViewData.value ?: false
        }

        // Each source rebuilds the settings with its own new value and the latest of the other two,
        // so a note picked in the notebook keeps the exhibit it belongs to.
        _inkdocWebViewSettings.addSource(_selectedExhibit) {
            _inkdocWebViewSettings.value = LiveWebViewSettings(repository.slug, bundleHistoryId, selectedExhibit = it, noteId = _selectedNote.value, searchString = _searchKeyword.value)
        }
        _inkdocWebViewSettings.addSource(selectedNote) {
            _inkdocWebViewSettings.value = LiveWebViewSettings(repository.slug, bundleHistoryId, selectedExhibit = _selectedExhibit.value, noteId = it, searchString = _searchKeyword.value)
        }
        // A keyword change also rebuilds the settings. Clearing the keyword through
        // resetWebViewOptions therefore drops the search parameters from the URL that
        // getExhibitUrl builds.
        _inkdocWebViewSettings.addSource(searchKeyword) {
            _inkdocWebViewSettings.value = LiveWebViewSettings(repository.slug, bundleHistoryId, selectedExhibit = _selectedExhibit.value, noteId = _selectedNote.value, searchString = it)
        }

        // connect view type live data sources
        _inkdocViewType.addSource(_arInkdoc) { isArInkdoc ->
            _inkdocViewType.value = if (isArInkdoc == true) {
                ReaderViewMode.READER_VIEW_ONLY
            } else if (showSingleReaderView) {
                ReaderViewMode.LIVE_VIEW
            } else if (_liveViewEnabled.value == false) {
                ReaderViewMode.READER_VIEW_ONLY
            } else {
                // A null toggle here yields a null view type.
                toggleSelectedState.value?.getViewType()
            }
        }
        _inkdocViewType.addSource(_liveViewEnabled) { enabled ->
            _inkdocViewType.value = if (_arInkdoc.value == true) {
                ReaderViewMode.READER_VIEW_ONLY
            } else if (showSingleReaderView) {
                ReaderViewMode.LIVE_VIEW
            } else if (enabled == false) {
                ReaderViewMode.READER_VIEW_ONLY
            } else {
                toggleSelectedState.value?.getViewType()
            }
        }
        _inkdocViewType.addSource(toggleSelectedState) { toggle ->
            _inkdocViewType.value = if (_arInkdoc.value == true) {
                ReaderViewMode.READER_VIEW_ONLY
            } else if (showSingleReaderView) {
                ReaderViewMode.LIVE_VIEW
            } else if (_liveViewEnabled.value == false) {
                ReaderViewMode.READER_VIEW_ONLY
            } else {
                toggle!!.getViewType()
            }
        }

        // The combined pair is published only while arFeaturesLoaded is true, and changes before
        // that are dropped. When the flag turns true, the latest view data and maps are sent
        // together. Either part of the pair may still be null.
        _inkdocWebviewData.addSource(
            exhibitImageMapsLiveData
        ) { maps ->
            if (_arFeaturesLoaded.value == true) {
                _inkdocWebviewData.value = Pair(inkdocViewData.value, maps)
            }
        }
        _inkdocWebviewData.addSource(
            _arFeaturesLoaded
        ) { loaded ->
            if (loaded == true) {
                _inkdocWebviewData.value = Pair(inkdocViewData.value, exhibitImageMapsLiveData.value)
            }
        }
        _inkdocWebviewData.addSource(inkdocViewData) { data ->
            if (_arFeaturesLoaded.value == true) {
                _inkdocWebviewData.value = Pair(data, exhibitImageMapsLiveData.value)
            }
        }

        // Uses the same gate as inkdocWebviewData but carries only the image maps.
        _inkdocARData.addSource(exhibitImageMapsLiveData) { maps ->
            if (_arFeaturesLoaded.value == true) {
                _inkdocARData.value = maps
            }
        }
        _inkdocARData.addSource(
            _arFeaturesLoaded
        ) { loaded ->
            if (loaded == true) {
                _inkdocARData.value = exhibitImageMapsLiveData.value
            }
        }
    }

    /**
     * For each AR exhibit, lists that exhibit's storage folder and, for every exhibit id, picks
     * the first file whose name contains "<exhibitId>_<bundleId>.gif". For example, exhibit "e1"
     * in bundle "b7" matches a name containing "e1_b7.gif". Each listing finishes on its own, so
     * the shared map is republished after every one and grows one exhibit at a time, in completion
     * order. With a null or empty id list or no firebaseManager, nothing is published and the value
     * stays an empty map.
     */
    private fun getExhibitUrlMap(bundleId: String, slug: String, exhibitIds: List<String>?) {
        val imageMaps = mutableMapOf<String, Map<String, String>>()
        exhibitIds?.forEach { exhibitId ->
            firebaseManager?.getArInkdocsRef(bundleId, slug, exhibitId)?.listAll()
                ?.addOnSuccessListener {
                    // Task listeners are called on the main thread. Launching in viewModelScope
                    // lets the download link lookups be awaited and the LiveData value be set
                    // directly.
                    viewModelScope.launch {
                        val result = mutableMapOf<String, String>()
                        // Every exhibit id is looked up in this one folder's listing, so each
                        // inner map covers all ids. For ids [e1, e2] and the e1 folder, e2 gets a
                        // link only if its file is also in that folder.
                        exhibitIds.forEach { value ->
                            result[value] = try {
                                it.items.firstOrNull { item ->
                                    item.name.contains("${value}_${bundleId}.gif")
                                }?.downloadUrl?.await()
                            } catch (e: Exception) {
                                LogUtils.logDebug(TAG, e.message)
                                null
                            }.toString()
                        }
                        imageMaps[exhibitId] = result
                        // Setting the same map object again still notifies observers, because
                        // LiveData dispatches on every setValue call.
                        exhibitImageMapsLiveData.value = imageMaps
                    }
                }?.addOnFailureListener {
                    // A failed listing is only logged, and that exhibit never gets an entry.
                    LogUtils.logDebug(TAG, it.message)
                }
        }
    }

    // Leaves the flag unchanged when the repository data is not a list, for example when it is
    // null.
    fun checkInkdocIsIndexed() {
        viewModelScope.launch {
            val data = askDalnotixRepository.getInkdocList(repository.slug).data
            if (data is List<*>) {
                _askDalnotixInkdoc.value = data.contains(bundleHistoryId)
            }
        }
    }

    fun cookieForUrl(url: String): String? = repository.cookieForUrl(url)

    fun getDistributionDomain() {
        viewModelScope.launch {
            val data = askDalnotixRepository.getCloudfrontEndpoint(repository.slug).data
            if (data is String) {
                _cloudfrontDomain.value = data
            }
        }
    }

    // Builds <scheme>://<slug>.<endpoint authority>/a/b/<bundleHistoryId>/p/<selectedExhibit>,
    // with the note id as the fragment and flags that turn off page peek, navigation and back to
    // library. Uri.Builder places the fragment after the query, whatever order the calls come in.
    fun getExhibitUrl(inkdocSettings: LiveWebViewSettings): String {
        val builder = Uri.Builder()
        val uri = repository.getReadEndpoint()
        builder.scheme(uri?.scheme)
        builder.authority("${inkdocSettings.slug}.${uri?.authority}")
        builder.appendPath("a")
        builder.appendPath("b")
        builder.appendPath(bundleHistoryId)
        builder.appendPath("p")
        builder.appendPath(inkdocSettings.selectedExhibit)
        inkdocSettings.noteId?.let { builder.fragment(it) }
        builder.appendQueryParameter(LiveViewParameter.PAGE_PEEK_ENABLED.parameterName, "false")
        builder.appendQueryParameter(LiveViewParameter.NAVIGATION_ENABLED.parameterName, "false")
        builder.appendQueryParameter(
            LiveViewParameter.BACK_TO_LIBRARY_DISABLED.parameterName,
            "true"
        )
        // Search parameters are added only for a non-empty keyword. The keyword is URL-encoded and
        // wrapped in a one-item array. For "cell wall" the value is ["cell+wall"], which
        // appendQueryParameter then percent-encodes again.
        if (inkdocSettings.searchString?.isNotEmpty() == true) {
            builder.appendQueryParameter(LiveViewParameter.SEARCH_ENABLED.parameterName, "true")
            builder.appendQueryParameter(
                LiveViewParameter.LIBRARY_SEARCH_HIGHLIGHT.parameterName,
                "[\"${URLEncoder.encode(inkdocSettings.searchString, "UTF-8")}\"]"
            )
        }
        return builder.build().toString()
    }

    // Each call returns a new LiveData mapped from the same TOC result, so every observer
    // refilters on each TOC update.
    fun getMyCoursesInkdocStepViewData(chapterId: String?): LiveData<InkdocViewData?> {
        val allInkdocData = tocDataSource.result
        return allInkdocData.map {
            // Only the unit and chapter with chapterId are kept; a null id or no match keeps all.
            toInkdocViewData(filterTocData(it, chapterId))
        }
    }

    // Only success is handled, and it sets readerTocData. Its revision feeds the MP3 path that
    // isPollyEnabledForExhibit builds, which uses 0 until this callback has run.
    fun getReaderViewTocData(displayMetrics: DisplayMetrics, bitmapFetcher: BitmapLoader) {
        repository.getReaderViewTocData(bundleHistoryId, bitmapFetcher, displayMetrics, object : ResultCallback<TocData> {
            override fun onSuccess(obj: TocData) {
                readerTocData.value = obj
            }
        })
    }

    fun getShortName(bundleHistoryId: String): String = repository.getShortName(bundleHistoryId)

    fun inkdocExistsInLibrary(navigationDestination: String): Boolean =
        repository.isBundleAvailable(navigationDestination)

    // A null exhibit id does nothing, because the extension runs only for a non-null id.
    fun isPollyEnabled(exhibitId: String?) {
        viewModelScope.launch {
            isPollyEnabledForExhibit(exhibitId)
        }
    }

    fun isInkdocDownloaded(): Boolean = repository.isInkdocDownloaded(bundleHistoryId)

    // Reads the document orgId/ReaderViewInkdocs/<bundleHistoryId> from the feature overrides
    // collection. Reader view is on when its userIds array holds the current user; the method then
    // posts OFFLINE to the toggle, and otherwise WEB. A missing document reads as off. Without an
    // org id, user id or collection, the method returns with no state change. Only Firestore
    // exceptions are caught.
    fun isReaderViewInkdocForUser(bundleHistoryId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val readerViewFirestore = firebaseManager?.featureOverridesCollection
                val orgId = repository.getOrganizationId()
                val userId = repository.getUserId()
                if (orgId.isNullOrBlank() || userId.isNullOrBlank() || readerViewFirestore == null) {
                    return@launch
                }
                val docRef =
                    readerViewFirestore.document(orgId).collection("ReaderViewInkdocs").document(bundleHistoryId)
                val doc = docRef.get().await()
                val bundleIdValue = doc.get("userIds") as ArrayList<String>?
                val isReaderViewOn = bundleIdValue?.contains(userId) == true
                // postValue is used because this runs on the IO dispatcher.
                firestoreReaderViewState.postValue(isReaderViewOn)
                val viewOptions = if (isReaderViewOn) {
                    ContentSource.OFFLINE
                } else {
                    ContentSource.WEB
                }
                toggleSelectedState.postValue(viewOptions)
            } catch (e: FirebaseFirestoreException) {
                LogUtils.logDebug(TAG, e.message ?: "isReaderViewInkdocForUser exception")
            }
        }
    }

    // An inkdoc counts as AR only when the org supports AR inkdocs and the bundle-keyed map lists
    // it; its exhibit ids are then fetched. Setting the AR flag makes init switch live view off
    // and set the view type to READER_VIEW_ONLY. This method sets arFeaturesLoaded true only in
    // the non-AR branch.
    fun maybeFetchARData(
        bundleHistoryId: String,
        data: Pair<
                OrgFeatureData,
                Map<String, List<String>>
        >
    ) {
        if (data.first.doesSupportARInkdocs &&
            data.second.containsKey(bundleHistoryId)
        ) {
            _arInkdoc.value = true
            getExhibitUrlMap(
                bundleId = bundleHistoryId,
                slug = repository.slug,
                exhibitIds = data.second[bundleHistoryId],
            )
        } else {
            _arInkdoc.value = false
            _arFeaturesLoaded.value = true
        }
    }

    // The note is cleared first so the settings rebuilt for the new exhibit do not carry the
    // previous exhibit's note.
    fun navigateToNewExhibit(selectedExhibit: String?) {
        setSelectedNote(null)
        setSelectedExhibit(selectedExhibit)
    }

    fun refreshGlossary() {
        // Adding Dispatchers.IO to the scope's context keeps the job tied to the ViewModel while
        // the load runs off the main thread. If no locale is set, the default locale is used.
        viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.IO) {
            liveViewGlossaryDataSource.loadSearchResults(locale.value ?: Locale.getDefault())
        }
    }

    fun refreshNotes() {
        // Runs the notes load on IO within the ViewModel's job. The results reach dateSortedItems
        // through the source's notes.
        viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.IO) {
            liveViewNotebookDataSource.loadNotes()
        }
    }

    // inkdocViewData and networkState follow from the reloaded source.
    fun refreshToc() {
        tocDataSource.refresh()
    }

    // Sets the type to SEARCH, empties the keyword and clears the note. The keyword and note
    // changes each rebuild the web view settings.
    fun resetSearchOptions() {
        setLiveSearchType(LiveSearchType.SEARCH, "")
        setSelectedNote(null)
    }

    fun resetWebViewOptions() {
        setSearchKeyword("")
        setSelectedNote(null)
    }

    // Takes the last path segment as the exhibit id; for "/a/b/123/p/ex42" that is "ex42". A null
    // path or a path with no segments changes nothing.
    fun setExhibitFromInternalNavigation(path: String?) {
        path?.let { Uri.parse(it) }?.pathSegments?.lastOrNull()?.let { setSelectedExhibit(it) }
    }

    fun setIsDetailOpen(isDetailOpen: Boolean) {
        _isDetailOpen.value = isDetailOpen
    }

    fun setLiveSearchScreenState(state: LiveSearchScreenState) {
        _liveSearchScreenState.value = state
    }

    // A null query is stored as an empty keyword.
    fun setLiveSearchType(state: LiveSearchType, query: String?) {
        _liveSearchType.value = state
        setSearchKeyword(query.orEmpty())
    }

    fun setSearchKeyword(keyword: String) {
        _searchKeyword.value = keyword
    }

    fun setSelectedExhibit(selectedExhibit: String?) {
        _selectedExhibit.value = selectedExhibit
    }

    fun setSelectedGlossaryItem(glossaryItem: SearchIndex.GlossaryTerm) {
        _selectedGlossaryItem.value = glossaryItem
        // The term is passed through the HTML parser before searching, so markup is stripped and
        // entities are decoded. For example, "<i>A&amp;B</i>" becomes "A&B".
        setSearchKeyword(Html.fromHtml(glossaryItem.term ?: "", Html.FROM_HTML_MODE_LEGACY).toString())
        _liveSearchType.value = LiveSearchType.GLOSSARY_ITEM
    }

    fun setSelectedNote(noteId: String?) {
        _selectedNote.value = noteId
    }

    fun shouldDownload(): Boolean = repository.shouldDownloadInkdoc(bundleHistoryId)

    /** Groups notes by day, newest first, with each day's highlights ordered by chapter and exhibit. */
    fun sortByDate(liveViewNotesResultItems: List<LiveViewNotesResultItem>): List<NotebookDayData> {
        // Sorting newest first before groupBy matters. groupBy keeps keys in first-seen order, so
        // days come out newest first, and within a day, chapters and exhibits appear in the order
        // of their newest note.
        val sortedData = liveViewNotesResultItems.sortedByDescending { it.displayDate }

        val groupedByDate = sortedData.groupBy { noteItem ->
            epochMillisToDate(noteItem.displayDate)
        }.mapValues { entry ->
            entry.value.groupBy {
                // Take one day with notes at 10:00 in chapter 2, 09:00 in chapter 1 and 08:00 in
                // chapter 2. The highlights are chapter 2's two notes, then chapter 1's.
                it.chapterInfo
            }.flatMap { chapterEntry ->
                chapterEntry.value.groupBy {
                    it.exhibitInfo
                }.flatMap { exhibitEntry ->
                    exhibitEntry.value.map {
                        NotebookDayHighlightData(
                            noteId = it.s9id!!,
                            exhibitId = it.exhibitId!!,
                            chapterTitle = chapterEntry.key?.title ?: "",
                            exhibitTitle = exhibitEntry.key?.title ?: "",
                            content = it.contents,
                            highlightedText = it.text ?: ""
                        )
                    }
                }
            }
        }

        // Mapping keeps the grouped map's insertion order, so the list stays newest day first.
        return groupedByDate.map { entry ->
            NotebookDayData(
                displayDate = entry.key,
                highlights = entry.value
            )
        }
    }

    fun updateButtonState(downloadInfo: DownloadState?) {
        buttonState.value = repository.getButtonState(bundleHistoryId, downloadInfo)
    }

    // Keeps one Firestore document per inkdoc that lists the users who chose reader view. With no
    // bundleId field and reader view not chosen, only false is posted. With no bundleId and reader
    // view chosen, the document is written with this user alone. Otherwise the user is added with
    // arrayUnion, which never adds a duplicate, or removed with arrayRemove. The method exits
    // without change if the org id, user id or collection is missing.
    fun updateReaderInkdocState(bundleHistoryId: String, readerViewSelected: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val readerViewFirestore = firebaseManager?.featureOverridesCollection
                val orgId = repository.getOrganizationId()
                val userId = repository.getUserId()
                if (orgId.isNullOrBlank() || userId.isNullOrBlank() || readerViewFirestore == null) {
                    return@launch
                }
                val docRef =
                    readerViewFirestore.document(orgId).collection("ReaderViewInkdocs").document(bundleHistoryId)
                val ref = docRef.get().await()

                if (ref.get("bundleId") == null && !readerViewSelected) {
                    firestoreReaderViewState.postValue(false)
                } else if (ref.get("bundleId") == null) {
                    // first time marking reader view for this inkdoc
                    val userIdMap = mapOf(
                        "bundleId" to bundleHistoryId,
                        "userIds" to listOf(userId)
                    )
                    // set replaces the whole document with these two fields.
                    docRef.set(userIdMap).await()
                    firestoreReaderViewState.postValue(true)
                } else {
                    if (readerViewSelected) {
                        docRef.update("userIds", FieldValue.arrayUnion(userId)).await()
                        firestoreReaderViewState.postValue(true)
                    } else {
                        docRef.update("userIds", FieldValue.arrayRemove(userId)).await()
                        firestoreReaderViewState.postValue(false)
                    }
                }
            } catch (e: FirebaseFirestoreException) {
                LogUtils.logDebug(TAG, e.message ?: "updateReaderInkdocState exception")
            }
        }
    }

    // The toggle is set first so the view type recomputes at once. The choice is saved to
    // Firestore only when live view is exactly false, with OFFLINE meaning reader view selected.
    // The selected exhibit is then cleared.
    fun updateToggleSelection(toggleOptions: ContentSource, bundleHistoryId: String) {
        toggleSelectedState.value = toggleOptions
        if (liveViewEnabled.value == false) {
            updateReaderInkdocState(
                bundleHistoryId,
                toggleOptions == ContentSource.OFFLINE
            )
        }
        setSelectedExhibit(null)
        // if there is no toc data and web is selected, refresh
        if (inkdocViewData.value == null && toggleOptions == ContentSource.WEB) {
            refreshToc()
        }
    }

    companion object {
        const val TAG = "InkdocTocViewModel"
        const val SINGLE_READER_VIEW_STATE = "singleReaderView"
        const val BUNDLE_HISTORY_ID_STATE = "bundleHistoryId"

        /**
         * bundleHistoryId and showSingleReaderView come from the saved state handle, which holds
         * the screen's arguments; they default to an empty id and false. The creation extras must
         * carry the application, and it must be a DalnotixApplication, or creation throws.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val app = checkNotNull(this[APPLICATION_KEY]) as DalnotixApplication
                val savedStateHandle = createSavedStateHandle()
                val appServices = AppServices.getInstance()
                val firebaseManager = FirebaseManager.getInstance(app)
                InkdocTocViewModel(
                    repository = ServiceLocator.instance(app)
                        .getRepository(DalnotixRepository.Type.INKDOC_TOC) as InkdocTocRepository,
                    askDalnotixRepository = AskDalnotixRepository(
                        AskDalnotixApiService.getInstance().askDalnotixApi,
                        appServices.activeProvider,
                        app.appRatingManager,
                        firebaseManager,
                        appServices.environment,
                        Dispatchers.IO
                    ),
                    bundleHistoryId = savedStateHandle[BUNDLE_HISTORY_ID_STATE] ?: "",
                    showSingleReaderView = savedStateHandle[SINGLE_READER_VIEW_STATE] ?: false,
                    orgFeaturesLiveData = OrgFeaturesLiveData[app],
                    orgDataLiveData = OrgFeatureLiveData.getInstance(app),
                    firebaseManager = firebaseManager
                )
            }
        }
    }
}
