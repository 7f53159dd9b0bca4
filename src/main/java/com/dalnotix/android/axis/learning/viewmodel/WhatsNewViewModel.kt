/*
 * Backs a screen that shows a table of contents and one selected exhibit in a web view, with all
 * data coming from a repository. An outside caller passes the current network status to
 * initDataSource, which starts a one-time fetch of a remote loader. When the fetch succeeds, the
 * loader's content and its network state are attached as sources of the mediators, which republish
 * them as view data, a title, a layout direction and a loading flag. Each exhibit selection
 * rebuilds the web view settings, and getExhibitUrl turns those settings into the page address.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import androidx.lifecycle.asLiveData
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.liveview.InkdocViewData
import app.liveview.RemoteDataLoader
import app.liveview.chaptersById
import app.liveview.exhibitToChapterIds
import app.liveview.exhibitsById
import app.liveview.unitsById
import app.firebase.FirebaseManager
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LiveWebViewSettings
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.NetworkStatus
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.WhatsNewTocRepository
import com.dalnotix.android.axis.networkStatusFlow
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.LogUtils
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class WhatsNewViewModel(
    application: Application,
    private val repository: WhatsNewTocRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData,
    val orgDataLiveData: OrgFeatureLiveData,
    val firebaseManager: FirebaseManager?,
    val savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    companion object {
        const val TAG = "WhatsNewViewModel"

        /**
         * Every dependency comes from the running application; createSavedStateHandle only works
         * inside an initializer block like this one.
         */
        val Factory = viewModelFactory {
            initializer {
                // The cast requires the app's Application to be an DalnotixApplication.
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication

                val savedStateHandle = createSavedStateHandle()
                val firebaseManager = FirebaseManager.getOrCreate(application)

                // The lookup is by type, so the cast throws ClassCastException if a different
                // repository class is registered for that type.
                val repository = ServiceLocator
                    .instance(application)
                    .getRepository(DalnotixRepository.Type.WHATS_NEW_INKDOC_TOC) as WhatsNewTocRepository

                val orgFeaturesLiveData = OrgFeaturesLiveData.get(application)
                val orgDataLiveData = OrgFeatureLiveData.getInstance(application)

                WhatsNewViewModel(
                    application = application,
                    repository = repository,
                    orgFeaturesLiveData = orgFeaturesLiveData,
                    orgDataLiveData = orgDataLiveData,
                    firebaseManager = firebaseManager,
                    savedStateHandle = savedStateHandle
                )
            }
        }
    }

    /**
     * Stays null until a fetch succeeds, and initDataSource checks this before fetching. The
     * second element is the loader whose result and networkState feed the mediators below.
     */
    private var _tocDataSource: Pair<Any?, RemoteDataLoader>? = null
    /**
     * distinctUntilChanged stops repeated identical statuses from reaching observers again.
     */
    val networkConnectivity = networkStatusFlow(application).distinctUntilChanged().asLiveData()
    val tocDataSourceLoadingState = MutableLiveData<NetworkState>()

    private val _layoutDirection = MutableLiveData(LayoutDirection.Ltr)
    val layoutDirection: LiveData<LayoutDirection> = _layoutDirection

    private val _isDetailOpen = MutableLiveData(false)
    val isDetailOpen: LiveData<Boolean> = _isDetailOpen

    /**
     * This source only ever sets true, for LOADING or an error. The value becomes false only
     * through the loader's networkState source, which is added after a successful fetch.
     */
    val loadingState = MediatorLiveData<Boolean>().apply {
        addSource(tocDataSourceLoadingState) {
            if (it != NetworkState.LOADED) {
                value = true
            }
        }
    }

    private val _selectedExhibit = MutableLiveData<String?>()

    val inkdocWebviewData = MediatorLiveData<Pair<InkdocViewData?, Any?>>()
    private val _inkdocTitle: LiveData<String> = inkdocWebviewData.map { it.first?.title ?: "" }
    val inkdocTitle: LiveData<String> = _inkdocTitle

    /**
     * Rebuilt each time _selectedExhibit is set, even to the same value, reading slug and bundle
     * history id from the repository at that moment; a null from either becomes an empty string.
     * Nothing is emitted until the first selection.
     */
    private val _inkdocWebViewSettings = MediatorLiveData<LiveWebViewSettings>().apply {
        addSource(_selectedExhibit) { selectedExhibit ->
            value = LiveWebViewSettings(
                slug = getSlug() ?: "",
                bundleHistoryId = getBundleHistoryId() ?: "",
                selectedExhibit = selectedExhibit,
                noteId = null,
                searchString = null
            )
        }
    }
    val inkdocWebViewSettings: MediatorLiveData<LiveWebViewSettings> =
        _inkdocWebViewSettings

    fun getSlug(): String? {
        return repository.slug
    }

    fun getBundleHistoryId(): String? {
        return repository.bundleHistoryId
    }

    fun cookieForUrl(url: String): String {
        return repository.cookieForUrl(url)
    }

    // Builds the exhibit page URL on the slug's subdomain with reader navigation features turned off.
    fun getExhibitUrl(inkdocSettings: LiveWebViewSettings): String {
        val endpoint = repository.getReadEndpoint()

        val uri = Uri.Builder()
            .scheme(endpoint?.scheme)
            .authority("${inkdocSettings.slug}.${endpoint?.authority}")
            .appendPath("a")
            .appendPath("b")
            .appendPath(inkdocSettings.bundleHistoryId)
            .appendPath("p")
            .appendPath(inkdocSettings.selectedExhibit)
            .apply {
                appendQueryParameter(LiveViewParameter.PAGE_PEEK_ENABLED.parameterName, "false")
                appendQueryParameter(LiveViewParameter.NAVIGATION_ENABLED.parameterName, "false")
                appendQueryParameter(LiveViewParameter.BACK_TO_LIBRARY_DISABLED.parameterName, "true")
                appendQueryParameter(LiveViewParameter.GLOSSARY_ENABLED.parameterName, "false")
                appendQueryParameter(LiveViewParameter.LIBRARY_SEARCH_HIGHLIGHT.parameterName, "false")
            }.build()

        return uri.toString()
    }

    /**
     * Returns as soon as the coroutine is launched, so callers cannot await the fetch. The
     * coroutine runs on viewModelScope's main dispatcher, which lets it assign LiveData values
     * directly.
     */
    suspend fun getTocDataSource(applicationContext: Context) {
        viewModelScope.launch {
            val result = repository.getTocDataSource(applicationContext)

            if (result != null) {
                _tocDataSource = result
                tocDataSourceLoadingState.value = NetworkState.LOADED

                // Each table of contents emission recomputes the layout direction and the whole
                // view data. The !! throws if a toc arrives without a bundleHistoryId, and the
                // pair's second element is always null here.
                inkdocWebviewData.addSource(result.second.result) { toc ->
                    _layoutDirection.value = repository.getIndocLayoutDirection()

                    inkdocWebviewData.value = Pair(
                        InkdocViewData(
                            bundleHistoryId = toc.bundleHistoryId!!,
                            title = toc.metadata?.title ?: "",
                            slug = repository.slug ?: "",
                            fullSizeThumbnailUrl = toc.metadata?.fullSizeThumbnailUrl ?: "",
                            allExhibits = toc.exhibitsById(),
                            allUnits = toc.unitsById(),
                            allChapters = toc.chaptersById(),
                            exhibitToChapterMap = toc.exhibitToChapterIds()
                        ), null
                    )
                }

                // Maps the loader's state to the flag: LOADING gives true, and every other state
                // gives false.
                loadingState.addSource(result.second.networkState) {
                    loadingState.value = (it == NetworkState.LOADING)
                }

                // Runs only after both sources are attached, so the refreshed results reach the
                // observers.
                refreshToc()

            } else {
                // _tocDataSource stays null and the state is no longer LOADING, so a later
                // initDataSource call can try again.
                tocDataSourceLoadingState.value =
                    NetworkState.error("Unable to get data source")
            }

        }
    }

    suspend fun initDataSource (networkStatus: NetworkStatus, applicationContext: Context) {
        // A second call made while the first fetch is pending sees LOADING and does nothing.
        // Marking LOADING before the launch closes that window for calls that follow.
        if (_tocDataSource == null && networkStatus == NetworkStatus.Available && tocDataSourceLoadingState.value != NetworkState.LOADING) {
            tocDataSourceLoadingState.value = NetworkState.LOADING
            LogUtils.logDebug("WhatsNewActivity", "*** create tocDataSource")

            getTocDataSource(applicationContext)
        }
    }

    /**
     * Same effect as calling setSelectedExhibit directly.
     */
    fun navigateToNewExhibit (selectedExhibit: String?) {
        setSelectedExhibit(selectedExhibit)
    }

    fun refreshToc() {
        // Does nothing before a data source exists.
        _tocDataSource?.second?.refresh()
    }

    fun setExhibitFromInternalNavigation (path: String?) {
        // Uses the last path segment as the exhibit id, so "/a/b/h/p/e" selects "e". A null path,
        // or one with no segments, leaves the selection unchanged.
        val exhibitId = path?.let { Uri.parse(it) }?.pathSegments?.lastOrNull()
        if (exhibitId != null)
            setSelectedExhibit(exhibitId)
    }

    fun setIsDetailOpen(isOpen: Boolean) {
        _isDetailOpen.value = isOpen
    }

    /**
     * Each call triggers a rebuild of inkdocWebViewSettings.
     */
    fun setSelectedExhibit(selectedExhibit: String?) {
        _selectedExhibit.value = selectedExhibit
    }
}
