/*
 * Answers download, update and language questions about a bundle from the library manager and
 * library, and builds the remote loaders and paging flows a reader's table of contents and search
 * need. getReaderViewTocData opens a downloaded bundle locally, requests chapter data unit by unit
 * through callbacks, and delivers a single TocData once every unit has answered. Remote URLs all
 * take the scheme of readUri with the slug prefixed to its authority, and collapse to an empty
 * string when readUri is null. API context values (endpoint, organization, user, access token)
 * come from the client's context store and are null when no context is stored.
 */
package com.dalnotix.android.axis.learning.repository

import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.text.TextUtilsCompat
import androidx.paging.Pager
import androidx.paging.PagingConfig
import api.service.DalnotixApiClient
import app.liveview.GlossaryViewModel
import app.liveview.LiveViewSearchPagingSource
import app.liveview.NotebookResultsLoader
import app.liveview.RemoteDataLoader
import app.liveview.ResultsPagingSource
import app.liveview.buildNotebookUrl
import com.dalnotix.android.AppServices
import com.dalnotix.android.ChapterWithExhibitData
import com.dalnotix.android.TocData
import com.dalnotix.android.UnitWithChapterData
import com.dalnotix.android.UpdateAction
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.getButtonState as getButtonStateFor
import com.dalnotix.android.axis.getChaptersData
import com.dalnotix.android.axis.getUnitsData
import com.dalnotix.android.axis.learning.inkdocCookieForUrl
import com.dalnotix.android.library.DownloadState
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryException
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.ApiContext
import java.net.URI
import java.util.Locale

class InkdocTocRepository(
    private val libraryManager: LibraryManager,
    private val library: Library,
    private val apiService: DalnotixApiClient,
    private val readUri: URI?,
    val slug: String,
) : DalnotixRepository {
    /**
     * Returns true when no download record exists and false when its state is 1000; any other
     * record needs a download only when isToc is false.
     */
    fun shouldDownloadInkdoc(bundleHistoryId: String): Boolean {
        val download = libraryManager.createDownload(bundleHistoryId, null)
        if (download == null) {
            return true
        }
        if (download.state == 1000) {
            return false
        }

        return !download.isToc
    }

    /**
     * A missing record returns false here, while shouldDownloadInkdoc returns true for the
     * same id.
     */
    fun isInkdocDownloaded(bundleHistoryId: String): Boolean {
        val download = libraryManager.createDownload(bundleHistoryId, null)
        return download != null && download.state == 1000
    }

    /**
     * A passed downloadInfo is used instead of a fresh lookup. Checks run in order: no record
     * gives DOWNLOAD; an available update delegates to getButtonStateFor with whether the library
     * reports the bundle fully in state 600, falling back to DOWNLOAD on null; a record not in
     * state 1000 with isAllBundles gives OTHER when queued, else DOWNLOAD; everything else gives
     * OTHER.
     */
    fun getButtonState(bundleHistoryId: String, downloadInfo: DownloadState?): UpdateAction {
        val download = downloadInfo ?: libraryManager.createDownload(bundleHistoryId, null)
        if (download == null) {
            return UpdateAction.DOWNLOAD
        }

        if (library.isUpdateAvailable(bundleHistoryId)) {
            val isFullyCompletedDownload = library.isFullyInState(bundleHistoryId, 600)
            return getButtonStateFor(download, isFullyCompletedDownload) ?: UpdateAction.DOWNLOAD
        }
        if (download.state != 1000 && download.isAllBundles) {
            return if (download.isQueued) UpdateAction.OTHER else UpdateAction.DOWNLOAD
        }

        return UpdateAction.OTHER
    }

    fun isBundleAvailable(bundleHistoryId: String): Boolean {
        return library.getBundle(bundleHistoryId) != null
    }

    /**
     * Reads the title through the AppServices singleton's library, not the injected one; a missing
     * title yields the device default locale.
     */
    fun getInkdocLocale(bundleHistoryId: String): Locale {
        return AppServices.getInstance().library.getTitle(bundleHistoryId)?.let {
            Locale(it.language)
        } ?: Locale.getDefault()
    }

    /**
     * The compat call returns an int, and only 1 maps to Rtl; a missing title leaves value null,
     * which falls to Ltr.
     */
    fun getIndocLayoutDirection(bundleHistoryId: String): LayoutDirection {
        val value = AppServices.getInstance().library.getTitle(bundleHistoryId)?.let {
            TextUtilsCompat.getLayoutDirectionFromLocale(Locale(it.language))
        }

        return when (value) {
            1 -> LayoutDirection.Rtl
            else -> LayoutDirection.Ltr
        }
    }

    fun getReadEndpoint(): URI? {
        return getApiContext()?.endpoint?.readEndpoint
    }

    fun getOrganizationId(): String? {
        return getApiContext()?.site?.organizationId
    }

    fun getUserId(): String? {
        return getApiContext()?.account?.s9id
    }

    /**
     * The notebook URL is built from the same readUri and slug as the private URL helpers.
     */
    fun getLiveNotesResultsDataSource(bundleHistoryId: String) = NotebookResultsLoader(
        apiService.profileApi,
        buildNotebookUrl(readUri, slug),
        bundleHistoryId,
    )

    fun getLiveGlossaryDataSource(bookName: String) = GlossaryViewModel(
        apiService.profileApi,
        getGlossaryUrl(),
        bookName,
    )

    /**
     * Delivers through the callback rather than returning, because chapter data for each unit
     * arrives through its own callback.
     */
    fun getReaderViewTocData(
        bundleHistoryId: String,
        bitmapFetcher: BitmapLoader,
        displayMetrics: DisplayMetrics,
        callback: ResultCallback<TocData>
    ) {
        val unitsWithChapter = mutableListOf<UnitWithChapterData>()

        var unitCallbackCount = 0
        val download = libraryManager.createDownload(bundleHistoryId, null)
        val bundle = library.getBundle(bundleHistoryId)
        val bookName = bundle?.title
            ?: ""
        val thumbnailId = bundle?.thumbnailId
            ?: ""
        val revision = bundle?.revision
            ?: 0
        // Same state-1000 test as isInkdocDownloaded.
        val isDownloaded = download != null && download.state == 1000

        // A LibraryException is logged and leaves bookData null; processing then continues with
        // null unit data instead of stopping.
        val bookData = if (isDownloaded) {
            try {
                libraryManager.openBundle(bundleHistoryId, null).bookData
            } catch (e: LibraryException) {
                Log.w(
                    "TocActivity",
                    "Failed to obtain content bundle for bundleHistoryId = $bundleHistoryId",
                    e
                )
                null
            }
        } else {
            null
        }

        // A bundle that is not downloaded is answered at once with an empty unit list and no
        // bundle is opened.
        if (!isDownloaded) {
            callback.onSuccess(
                TocData(
                    bookName,
                    thumbnailId,
                    revision,
                    unitsWithChapter
                )
            )
            return
        }

        val unitData = getUnitsData(bookData?.units, bookData)

        // This second open sits outside the try, so a LibraryException here propagates to the
        // caller.
        val contentBundle = libraryManager.openBundle(bundleHistoryId, null)
        // Only units with chapters get a callback, so unitDataSize must count exactly these units
        // for the completion check below to fire.
        val nonEmptyUnits = unitData.filter { it.chapters != null }
        val unitDataSize = nonEmptyUnits.size

        nonEmptyUnits.forEach { unit ->

            val unitCallback = object : ResultCallback<List<ChapterWithExhibitData>> {
                override fun onSuccess(obj: List<ChapterWithExhibitData>) {
                    val modifiedUnitData =
                        UnitWithChapterData(unit.title, unit.designation, unit.enumeration, obj)
                    // Units are appended in the order their callbacks arrive, so the delivered
                    // list follows callback order.
                    unitsWithChapter.add(modifiedUnitData)

                    // Deliver the table of contents once every unit has reported its chapters
                    unitCallbackCount++
                    if (unitCallbackCount == unitDataSize) {
                        // With 3 non-empty units, this runs after the third onSuccess; toList
                        // hands over a copy so the delivered TocData does not share the mutable
                        // list.
                        callback.onSuccess(
                            TocData(
                                bookName,
                                thumbnailId,
                                revision,
                                unitsWithChapter.toList()
                            )
                        )
                    }
                }
            }
            getChaptersData(
                unit.chapters,
                bookData,
                unit.sequence,
                bitmapFetcher,
                contentBundle,
                displayMetrics,
                unitCallback
            )
        }
        // This delivery runs only when no unit has chapters; it is then the only delivery and its
        // unit list is empty.
        if (unitDataSize == 0) {
            callback.onSuccess(TocData(bookName, thumbnailId, revision, unitsWithChapter.toList()))
        }
    }

    /**
     * The TOC URL depends on the title's short name, which is empty when the title is missing, and
     * on readUri, which makes the URL empty when null.
     */
    fun getTocDataSource(
        bundleHistoryId: String
    ): RemoteDataLoader {
        return RemoteDataLoader(
            apiService,
            getTocUrl(getShortName(bundleHistoryId)),
        )
    }

    /**
     * The factory builds a fresh ResultsPagingSource each time the pager needs one, always with
     * the query and short name fixed at this call.
     */
    fun liveSearchSuggestion(queryString: String, shortName: String, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                ResultsPagingSource(
                    apiService.profileApi,
                    queryString,
                    getSearchSuggestionUrl(),
                    shortName,
                )
            }
        ).flow

    /**
     * Same paging setup as liveSearchSuggestion but against the search-results URL and with
     * LiveViewSearchPagingSource.
     */
    fun liveSearchResults(queryString: String, shortName: String, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                LiveViewSearchPagingSource(
                    apiService.profileApi,
                    queryString,
                    getSearchUrl(),
                    shortName,
                )
            }
        ).flow

    /**
     * A missing context or token container passes a null access token through to
     * inkdocCookieForUrl.
     */
    fun cookieForUrl(url: String): String {
        val apiContext = getApiContext()
        val accessToken = apiContext?.getAccessTokenContainer()?.accessToken

        return inkdocCookieForUrl(url, accessToken)
    }

    private fun getApiContext(): ApiContext? {
        return apiService.apiContextStore?.apiContext
    }

    /**
     * For slug "abc" and a readUri whose authority is "host", the authority becomes "abc.host" and
     * the path read/searchresults/; appendEncodedPath keeps the trailing slash as written.
     */
    private fun getSearchUrl(): String {
        val builder = Uri.Builder()
        return this.readUri?.let { uri: URI ->
            builder.scheme(uri.scheme)
                .authority("$slug.${uri.authority}")
                .appendPath("read")
                .appendEncodedPath("searchresults/")
                .build()
                .toString()
        } ?: ""
    }

    /**
     * Same construction as getSearchUrl with the autocomplete/ path.
     */
    private fun getSearchSuggestionUrl(): String {
        val builder = Uri.Builder()
        return this.readUri?.let { uri: URI ->
            builder.scheme(uri.scheme)
                .authority("$slug.${uri.authority}")
                .appendPath("read")
                .appendEncodedPath("autocomplete/")
                .build()
                .toString()
        } ?: ""
    }

    /**
     * Unlike the other helpers, the short name goes through appendPath, so it is encoded as a
     * single path segment.
     */
    private fun getTocUrl(shortName: String): String {
        val builder = Uri.Builder()
        return this.readUri?.let { uri: URI ->
            builder.scheme(uri.scheme)
                .authority("$slug.${uri.authority}")
                .appendPath("read")
                .appendPath("tocs")
                .appendPath(shortName)
                .build()
                .toString()
        } ?: ""
    }

    /**
     * Same construction as getSearchUrl with the glossaries/ path.
     */
    private fun getGlossaryUrl(): String {
        val builder = Uri.Builder()
        return this.readUri?.let { uri: URI ->
            builder.scheme(uri.scheme)
                .authority("$slug.${uri.authority}")
                .appendPath("read")
                .appendEncodedPath("glossaries/")
                .build()
                .toString()
        } ?: ""
    }

    /**
     * Uses the injected library, unlike the locale helpers above; a missing title gives an empty
     * string.
     */
    fun getShortName(bundleHistoryId: String): String {
        val title = library.getTitle(bundleHistoryId)
        return title?.shortName
            ?: ""
    }

}
