/*
 * Derives Ask Dalnotix screen state from organization feature flags, a remote inkdoc list and the
 * local library. Mapping the feature LiveData yields the flag sets and, as a side effect, starts
 * the summary or FAQ load while its results are still empty. Those loads fill private StateFlows,
 * and the public LiveData combine them with the selected collection and connectivity, so the
 * screen updates when any input changes. Loads run in viewModelScope and end with the view model.
 */
package app.library

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.viewModelFactory
import app.ask.AskDalnotixRepository
import app.ask.StatusMessage
import app.ask.isAnyEnabled
import app.firebase.FirebaseManager
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.ask.api.AskDalnotixApiService
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class AskDalnotixViewModel(
    application: DalnotixApplication,
    private val library: Library,
    private val libraryManager: LibraryManager,
    private val orgDataLiveData: OrgFeatureLiveData,
    val slug: String,
    val askDalnotixRepository: AskDalnotixRepository,
) : AndroidViewModel(application) {

    /**
     * Starts as true, so hasBundleHistory assumes a connection until setInternetConnection reports
     * otherwise; distinctUntilChanged drops repeated values.
     */
    private val internetConnectionSource = MutableLiveData(true)
    val internetConnection = internetConnectionSource.distinctUntilChanged()

    /**
     * An empty string means no collection is chosen, and hasBundleHistory then checks the whole
     * library instead of one collection.
     */
    private val selectedCollectionId = MutableStateFlow("")

    /**
     * Filled only by a successful summary load; while it stays empty, each askDalnotixData
     * emission with any flag enabled starts another load.
     */
    private val bundleHistoryIdsFlow = MutableStateFlow<List<String>>(emptyList())
    private val visibleBundleHistoryIds = bundleHistoryIdsFlow

    /**
     * True after a summary load that got a WithMessage response without data, false after data
     * arrives; summaryFailed reads this same flow.
     */
    private val summaryResult = MutableStateFlow(false)
    private val summaryFailed = summaryResult

    private val summaryLoading = MutableStateFlow(false)
    private val summaryLoadingAlias = summaryLoading

    private val faqItems = MutableStateFlow<List<String>>(emptyList())
    private val faqFailed = MutableStateFlow(false)
    /**
     * Starts true, so the FAQ counts as loading before any request has run.
     */
    private val faqLoading = MutableStateFlow(true)
    private val searchQuery = MutableStateFlow("")

    /**
     * Absent feature data, a null pair or a null first element, maps to all three flags off. The
     * map runs only while something observes this LiveData, including the asFlow collectors in the
     * combines below, so the load is started from those emissions.
     */
    val askDalnotixData = orgDataLiveData.map {
        val featureData = it?.first
        val data = AskDalnotixData(
            featureData?.enableAskDalnotix ?: false,
            featureData?.enableFAQ ?: false,
            featureData?.enableSummary ?: false,
        )
        if (data.isAnyEnabled() && visibleBundleHistoryIds.value.isEmpty()) {
            loadSummary()
        }
        data
    }

    /**
     * Mirrors the summary trigger for the FAQ: each emission with enablePolly set and no FAQ items
     * yet calls loadFaq.
     */
    private val pollyEnabled = orgDataLiveData.map {
        val hasFeature = it?.first?.enablePolly ?: false
        if (hasFeature && faqItems.value.isEmpty()) {
            loadFaq()
        }
        hasFeature
    }

    /**
     * True only when online, Ask Dalnotix is enabled, ids exist and at least one id is a title in
     * scope. For example, ids [a, b] with a collection holding [b, c] intersect to {b}, giving
     * true; a collection holding only [c] gives false.
     */
    val hasBundleHistory = combine(
        visibleBundleHistoryIds,
        askDalnotixData.asFlow(),
        selectedCollectionId,
        internetConnection.asFlow(),
    ) { bundleHistoryIds, askDalnotixData, selectedCollectionId, isInternetAvailable ->
        isInternetAvailable &&
            askDalnotixData.enableAskDalnotix &&
            bundleHistoryIds.isNotEmpty() &&
            (if (selectedCollectionId.isEmpty()) library.getAllTitleIds(false) else library.getTitleIdsInCollection(selectedCollectionId))
                .intersect(bundleHistoryIds.toSet())
                .isNotEmpty()
    }.asLiveData()

    val libraryState = combine(
        visibleBundleHistoryIds,
        askDalnotixData.asFlow(),
    ) { bundleHistoryIds, askDalnotixData ->
        AskDalnotixLibraryState(
            bundleHistoryIds = bundleHistoryIds,
            askDalnotixData = askDalnotixData,
        )
    }.asLiveData()

    /**
     * The third input is the endpoint kept in searchQuery, passed through as baseUrl; the lambda
     * names summaries, polly and endpoint follow the PollySettings fields.
     */
    val filteredFaqState = combine(
        faqItems,
        pollyEnabled.asFlow(),
        searchQuery,
    ) { summaries, polly, endpoint ->
        PollySettings(
            summaries = summaries,
            isPollyEnabled = polly,
            baseUrl = endpoint,
        )
    }.asLiveData()

    init {
        loadSummaryIfEnabled()
        // pollyEnabled also has no value until observed, so this call skips too, leaving both
        // loads to the map lambdas.
        loadFaqIfEnabled()
    }

    private fun loadSummary() {
        // Set before launching, so the loading flag is already true before the coroutine runs.
        summaryLoading.value = true
        viewModelScope.launch {
            val apiResponse = askDalnotixRepository.getInkdocList(slug)
            // The cast checks only that data is a List, not the type of its elements.
            @Suppress("UNCHECKED_CAST")
            val inkdocList = apiResponse.data as List<String>?
            if (inkdocList != null) {
                // Publishing ids stops further map-triggered loads, since those require the list
                // to be empty.
                bundleHistoryIdsFlow.value = inkdocList
                summaryLoading.value = false
                summaryResult.value = false
            } else if (apiResponse is StatusMessage.WithMessage) {
                // A response with neither data nor a message leaves loading true and the failure
                // flag unchanged.
                summaryLoading.value = false
                summaryResult.value = true
            }
        }
    }

    /**
     * The two requests run one after the other in the same coroutine, and the FAQ is published
     * only if both return data.
     */
    private fun loadFaq() {
        faqLoading.value = true
        viewModelScope.launch {
            val mp3ListResponse = askDalnotixRepository.getSummaryMP3List(slug)
            val endpointResponse = askDalnotixRepository.getCloudfrontEndpoint(slug)
            @Suppress("UNCHECKED_CAST")
            val uiFAQList = mp3ListResponse.data as List<String>?
            val endpoint = endpointResponse.data as String?
            if (uiFAQList != null && endpoint != null) {
                faqItems.value = uiFAQList
                // searchQuery holds the endpoint and is exposed as
                // PollySettings.baseUrl.
                searchQuery.value = endpoint
                faqLoading.value = false
                faqFailed.value = false
            } else if (mp3ListResponse is StatusMessage.WithMessage) {
                // Failure is judged from the MP3 list response alone; a good list with a missing
                // endpoint changes no flag.
                faqLoading.value = false
                faqFailed.value = true
            }
        }
    }

    /**
     * Answers with the library's isUpdateAvailable result for this id.
     */
    fun isBundleAvailableOffline(bundleHistoryId: String): Boolean {
        return library.isUpdateAvailable(bundleHistoryId)
    }

    /**
     * True when the library reports that some parts of the bundle are downloaded.
     */
    fun isBundleFlagged(bundleHistoryId: String): Boolean {
        return library.hasSomePartsDownloadedById(bundleHistoryId)
    }

    fun loadSummaryIfEnabled() {
        // While askDalnotixData has no mapped value yet, this returns without loading. The map
        // above starts the load on its first emission instead.
        if (askDalnotixData.value?.isAnyEnabled() ?: return) {
            // Unlike the map trigger, this loads even when ids are already present, replacing them
            // on success.
            loadSummary()
        }
    }

    fun loadFaqIfEnabled() {
        // A null value, before pollyEnabled is observed, counts as disabled.
        if (pollyEnabled.value == true) {
            loadFaq()
        }
    }

    /**
     * Passing an empty string returns hasBundleHistory to checking the whole library.
     */
    fun selectCollection(selectedCollectionId: String) {
        this.selectedCollectionId.value = selectedCollectionId
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setInternetConnection(isInternetAvailable: Boolean) {
        internetConnectionSource.value = isInternetAvailable
    }

    /**
     * Delegates to createDownload with null as the second argument and returns its result.
     */
    fun findBundle(bundleHistoryId: String) = libraryManager.createDownload(bundleHistoryId, null)

    companion object {
        val INITIALIZER: ViewModelProvider.Factory = viewModelFactory {
            addInitializer(AskDalnotixViewModel::class) {
                // Throws ClassCastException if the application is not an DalnotixApplication.
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication
                val appServices = AppServices.getInstance()
                val libraryManager = appServices.libraryManager
                val library = libraryManager.library
                val dataRepository = appServices.defaultProvider
                val orgDataLiveData = OrgFeatureLiveData.getInstance(application)
                // Falls back to an empty slug when there is no API context or site.
                val slug = application.apiContext?.site?.slug ?: ""
                val firebaseManager = FirebaseManager.getInstance(application)
                val sharedPreferenceStorage = appServices.environment
                // The repository receives Dispatchers.IO for its own work, while this view model
                // launches on viewModelScope.
                AskDalnotixViewModel(
                    application, library, libraryManager, orgDataLiveData, slug,
                    AskDalnotixRepository(
                        AskDalnotixApiService.getInstance().askDalnotixApi,
                        dataRepository,
                        application.getAppRatingManager(),
                        firebaseManager,
                        sharedPreferenceStorage,
                        Dispatchers.IO
                    )
                )
            }
        }
    }
}
