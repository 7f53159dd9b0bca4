/*
 * Holds the state for a screen that shows one featured content item: the item itself, whether it
 * was read, the state of fetching it and of marking it read, the selected exhibit, and Inkdoc view
 * data built from the TOC of the item's bundle. The item either comes with the navigation data or
 * is fetched by id in a coroutine. Either way, the TOC data source is then created from the item's
 * bundleHistoryId, and makeInitialCalls marks the notice seen and refreshes the TOC. The item
 * LiveData feeds inkdocUrlData, and its chapter id filters the TOC when getInkdocViewData maps it.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.liveview.InkdocViewData
import app.liveview.RemoteDataLoader
import app.liveview.chaptersById
import app.liveview.exhibitToChapterIds
import app.liveview.exhibitsById
import app.liveview.unitsById
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.getInkdocExhibitUrl
import com.dalnotix.android.home.filterTocData
import com.dalnotix.android.home.getInkdocLinkUrlData
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.FeaturedContentNavData
import com.dalnotix.api.InkdocLinkUrlData
import com.dalnotix.live.LiveToc
import kotlinx.coroutines.launch
import java.io.IOException

internal class FeaturedContentViewModel(
    featuredContentNavData: FeaturedContentNavData,
    private val repository: AlertsRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData? = null
) : ViewModel() {

    private val _featuredContentItem = MutableLiveData<FeaturedContent>()
    val featuredContentItem: LiveData<FeaturedContent> = _featuredContentItem

    private val featuredContentId: String = featuredContentNavData.id
    private val _fetchFeaturedContentItemState = MutableLiveData<NetworkState>()
    val fetchFeaturedContentItemState: LiveData<NetworkState> = _fetchFeaturedContentItemState

    /** Inkdoc link data parsed from the path segments of the featured content URL */
    private val _inkdocUrlData: LiveData<InkdocLinkUrlData?> =
        featuredContentItem.map { featuredContent ->
            featuredContent.url?.let { rawDeepLinkUrl ->
                Uri.parse(rawDeepLinkUrl)?.pathSegments?.getInkdocLinkUrlData()
            }
        }

    val inkdocUrlData: LiveData<InkdocLinkUrlData?> = _inkdocUrlData

    /**
     * Assigned only once the featured content is known, either in init or after a successful
     * fetch. refreshToc and getInkdocViewData read it, so calling them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tocDataSource: RemoteDataLoader

    /** Fetches the featured content item if it was not passed in, otherwise starts the initial calls */
    init {
        if (featuredContentNavData.featuredContent == null) {
            getFeaturedContentItem(featuredContentId)
        } else {
            // The value is set directly, not posted, so getTocDataSource on the next line already
            // reads this item's bundleHistoryId.
            _featuredContentItem.value = featuredContentNavData.featuredContent!!
            tocDataSource = getTocDataSource()
            makeInitialCalls()
        }
    }


    /** Marks the notice as read and tracks the state of the call */
    fun markAsRead() {
        _markedReadNetworkState.value = NetworkState.LOADING
        repository.markNoticeAsRead(
            featuredContentId,
            object : ResultCallback<Int> {
                override fun onError(errorMessage: String) {
                    LogUtils.logError(
                        "AlertsViewModel",
                        "Error Marking Notice Read: $errorMessage"
                    )
                    _markedReadNetworkState.value = NetworkState.error(errorMessage)
                }

                override fun onSuccess(result: Int) {
                    // The read flag changes only on success; on error it keeps its old value and
                    // only the network state shows the failure.
                    _isRead.value = true
                    _markedReadNetworkState.value = NetworkState.LOADED
                }
            })
    }

    fun cookieForUrl(url: String): String? = repository.cookieForUrl(url)

    /**
     * Passes a null bundleHistoryId when no item has been loaded yet.
     */
    fun getExhibitUrl(slug: String, selectedExhibit: String) =
        getInkdocExhibitUrl(repository.readEndpoint, slug, _featuredContentItem.value?.bundleHistoryId, selectedExhibit)

    /** TOC data mapped to Inkdoc view data */
    fun getInkdocViewData(): LiveData<InkdocViewData> =
        tocDataSource.result.map { rawToc: LiveToc ->
            val currentInkdocUrlData = _inkdocUrlData.value
            // Filters the TOC by the chapter ID of the deep link, if there is one
            val filteredToc = filterTocData(rawToc, currentInkdocUrlData?.chapterId)
            // The URL data is read as a snapshot when the TOC emits, not combined with it, so a
            // later change of chapter id only takes effect on the next TOC emission. This line
            // throws if the filtered TOC has no bundleHistoryId, while a missing title or
            // thumbnail falls back to an empty string.
            val bundleHistoryId = filteredToc.bundleHistoryId!!
            val bundleTitle = filteredToc.metadata?.title ?: ""
            val bundleThumbnailUrl = filteredToc.metadata?.fullSizeThumbnailUrl ?: ""
            val exhibitsById = filteredToc.exhibitsById()
            val unitsById = filteredToc.unitsById()
            val chaptersById = filteredToc.chaptersById()
            val exhibitsToChaptersMap = filteredToc.exhibitToChapterIds()
            // Currently active exhibit is set to an empty string
            InkdocViewData(
                bundleHistoryId,
                bundleTitle,
                bundleThumbnailUrl,
                unitsById,
                exhibitsById,
                chaptersById,
                "",
                exhibitsToChaptersMap
            )
        }

    /**
     * This initializer runs after the init block. For an item passed in with the navigation data,
     * it therefore reflects that item's lastReadAt. For an item fetched later it starts false, and
     * only markAsRead changes it.
     */
    private val _isRead = MutableLiveData(_featuredContentItem.value?.lastReadAt != null)

    private val _markedReadNetworkState = MutableLiveData<NetworkState>()
    val markedReadNetworkState: LiveData<NetworkState> = _markedReadNetworkState

    val isRead: LiveData<Boolean> = _isRead

    private var _selectedExhibit = MutableLiveData<String?>(null)
    val selectedExhibit = _selectedExhibit as LiveData<String?>

    /** Returns the TOC data source for the bundle of the current featured content */
    fun getTocDataSource() = repository.getTocDataSource(_featuredContentItem.value?.bundleHistoryId)

    /**
     * Gives false when no item is loaded or the item has no bundleHistoryId.
     */
    fun inkdocExistsInLibrary() = _featuredContentItem.value?.bundleHistoryId?.let(repository::isBundleAvailable) ?: false

    /** Runs the calls that are needed once the featured content is known */
    fun makeInitialCalls() {
        markAsSeen()
        refreshToc()
    }

    /** Marks the notice as seen */
    fun markAsSeen() {
        repository.markNoticeAsSeen(featuredContentId)
    }

    /** Refreshes the TOC data */
    fun refreshToc() {
        tocDataSource.refresh()
    }

    fun setSelectedExhibitId(selectedExhibit: String?) {
        _selectedExhibit.value = selectedExhibit
    }

    /** Fetches the featured content item and updates the fetch state */
    fun getFeaturedContentItem(id: String) {
        _fetchFeaturedContentItemState.value = NetworkState.LOADING
        // On IOException only the error state is published, and the item, the TOC source and the
        // initial calls are all skipped. Other exceptions are not caught here.
        viewModelScope.launch {
            try {
                val featuredContent = repository.getFeaturedContentItem(id)
                _featuredContentItem.value = featuredContent
                tocDataSource = getTocDataSource()
                // LOADED is published only after tocDataSource is assigned, so observers that
                // react to it can already use the TOC source.
                _fetchFeaturedContentItemState.value = NetworkState.LOADED
                makeInitialCalls()
            } catch (e: IOException) {
                _fetchFeaturedContentItemState.value =
                    NetworkState.error(e.message ?: "Can't get featured content")
            }
        }
    }

    /**
     * Checks any given bundle id rather than the current item's bundle.
     */
    fun inkdocExistsInLibrary(navigationDestination: String) =
        repository.isBundleAvailable(navigationDestination)

    companion object {
        const val TAG = "FeaturedContentViewModel"
    }
}
