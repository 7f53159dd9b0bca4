/*
 * Shows the table of contents for one bundle as a Compose view. Its state comes from an
 * InkdocTocViewModel and an AudioViewModel, both scoped to the activity and shared with its other
 * fragments. onCreateView takes bundleHistoryId from the view model, observes its LiveData and
 * flows, and passes them with click handlers into TocScreen; the handlers navigate, log analytics,
 * start intents or update the view model. As a DownloadListener, the fragment is registered with
 * mLibraryManager by downloadAll and onResume and removed in onPause, and each download callback
 * writes its state back into the view model.
 */
package com.dalnotix.android

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.findNavController
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.AskDalnotixEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.InkDocEvents
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.library.DownloadState
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.UriUtils
import app.library.DownloadListener
import app.liveview.AudioViewModel
import app.liveview.LiveSearchType
import theme.AppTheme

/**
 * Expects its host activity to be a TocActivity wherever it casts to one: when opening an exhibit
 * and in the navigateUp fallback.
 */
class TocFragment : DalnotixFragment(), DownloadListener {
    /**
     * The activity's intent extras are put under DEFAULT_ARGS_KEY, the key the lifecycle library
     * uses to seed a SavedStateHandle. Because the view model is activity-scoped, these extras
     * only matter when it is first created. With no activity attached, no args are set.
     */
    internal val inkdocTocViewModel: InkdocTocViewModel by activityViewModels(
        extrasProducer = {
            MutableCreationExtras(defaultViewModelCreationExtras).apply {
                // A missing BUNDLE_HISTORY_ID extra becomes a null entry, and a missing
                // SHOW_SINGLE_READER extra becomes false.
                activity?.intent?.let { intent ->
                    set(
                        DEFAULT_ARGS_KEY, bundleOf(
                            "bundleHistoryId" to
                                intent.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY"),
                            "singleReaderView" to
                                intent.getBooleanExtra("com.dalnotix.android.SHOW_SINGLE_READER_KEY", false)
                        )
                    )
                }
            }
        },
        factoryProducer = { InkdocTocViewModel.Factory }
    )

    /**
     * Also activity-scoped, so playback is shared with the other fragments. In this class it is
     * used only by toggleAudio.
     */
    internal val askDalnotixViewModel: AudioViewModel by activityViewModels(factoryProducer = { AudioViewModel.Initializer })

    /**
     * onCreate overwrites this default from the isContentDownloaded argument.
     */
    private var isContentDownloaded = true

    /**
     * Exhibit to open on entry, taken from the exhibitId argument. It is cleared after opening in
     * onViewCreated and in onPause, and onDownloadFinished opens it only while it is still set.
     */
    private var exhibitId: String? = null

    /**
     * Assigned in onCreateView. Reading it earlier throws, which is why getBundleHistoryIdOf
     * checks isInitialized.
     */
    internal lateinit var bundleHistoryId: String

    /**
     * A link to a page of this book opens in LinkActivity if that page's inkdoc is in the library,
     * and shows a toast otherwise. Any other URL goes to whichever app handles ACTION_VIEW.
     */
    internal val onLinkClicked: (url: String) -> Unit = { url ->
        val liveViewUrl = Uri.parse(url)
        if (UriUtils.isPageUri(inkdocTocViewModel.slug, liveViewUrl)) {
            // The third path segment is the page id, e.g. segments [a, b, p7] give "p7". Index 2
            // must exist, so isPageUri has to accept only paths with at least three segments.
            val pageId = liveViewUrl.pathSegments[2]
            if (inkdocTocViewModel.inkdocExistsInLibrary(pageId!!)) {
                // LinkActivity gets the whole parsed URL, not only the page id.
                val intent = Intent(activity, LinkActivity::class.java).apply {
                    putExtra("com.dalnotix.android.DISPLAY_URL", liveViewUrl.toString())
                }
                // With no activity attached, the click does nothing.
                activity?.startActivity(intent)
            } else {
                activity?.apply {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.unavailable_book),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else {
            // Parses url again, which gives the same Uri as liveViewUrl.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // If no app handles the URL, the exception is logged and the click has no visible
            // effect.
            try {
                activity?.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                LogUtils.logDebug("TocFragment", "No Intent available to handle action")
            }
        }
    }

    /**
     * A null url does nothing. Otherwise the model URL is passed as the file query parameter, e.g.
     * "m.glb" gives scene-viewer/1.0?file=m.glb&mode=ar_preferred&enable_vertical_placement=false.
     * appendQueryParameter encodes the value.
     */
    internal val onArViewerClicked: (url: String?) -> Unit = { url ->
        url?.run {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data =
                    Uri.parse("https://arvr.google.com/scene-viewer/1.0")
                        .buildUpon()
                        .appendQueryParameter("file", this@run)
                        .appendQueryParameter("mode", "ar_preferred")
                        .appendQueryParameter("enable_vertical_placement", "false")
                        .build()
                // Setting the package means only that app can receive the intent. If it is not
                // installed, startActivity throws ActivityNotFoundException, which is caught
                // below.
                `package` = "com.google.android.googlequicksearchbox"
            }
            try {
                // Unlike onLinkClicked, this uses requireActivity, so the fragment must be
                // attached at click time.
                requireActivity().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.logDebug("TocFragment", "No Intent available to handle action")
            }
        }
    }

    /**
     * onViewCreated also calls this directly for an exhibit passed in as an argument.
     */
    internal val onExhibitSelected: (exhibitId: String) -> Unit = { exhibitId ->
        inkdocTocViewModel.setSelectedExhibit(exhibitId)
    }

    /**
     * Builds "<domain>/<bundleHistoryId>/<pageId>/mp3/<exhibit>.mp3", e.g. "cdn", "b1", page "p7",
     * exhibit "e3" gives "cdn/b1/p7/mp3/e3.mp3". The page is the TOC's revision and the exhibit
     * comes from the web view settings. The result is "" when any part is missing.
     */
    @Composable
    internal fun exhibitAudioUrl(
        cloudfrontDomain: String,
        currentSpineItem: TocData?,
        currentTocUiState: State<LiveWebViewSettings?>
    ): String {
        // Reads currentTocUiState.value during composition, so the URL is rebuilt whenever the web
        // view settings change. Once the check passes, the ?. and ?: fallbacks below never take
        // effect.
        return if (haveCloudfrontAudioUrlComponents(
                currentTocUiState,
                currentSpineItem,
                cloudfrontDomain
            )
        ) {
            "$cloudfrontDomain/$bundleHistoryId/${currentSpineItem?.revision}/mp3/${currentTocUiState.value?.selectedExhibit ?: ""}.mp3"
        } else ""
    }

    /**
     * True only when all four parts are present: a selected exhibit, a current TOC item, a
     * non-empty domain and a non-empty bundleHistoryId. A blank but non-empty string still passes.
     */
    @Composable
    private fun haveCloudfrontAudioUrlComponents(
        currentTocUiState: State<LiveWebViewSettings?>,
        currentSpineItem: TocData?,
        cloudfrontDomain: String
    ): Boolean {
        return currentTocUiState.value?.selectedExhibit != null &&
            currentSpineItem != null &&
            cloudfrontDomain.isNotEmpty() &&
            bundleHistoryId.isNotEmpty()
    }

    /**
     * Logs the download-all analytics event on every call, whatever the action; only DOWNLOAD
     * starts a download.
     */
    private fun downloadAll(state: UpdateAction) {
        val application = DalnotixApplication.from(requireContext())
        application.logFirebaseEventWithParams(
            AnalyticsDataSource.getInstance(requireContext().assets)
                .getFirebaseAnalyticsEventWithParams(EventTypes.INKDOC_EVENT, InkDocEvents.DOWNLOAD_ALL.lookupKey)
        )
        when (state) {
            UpdateAction.DOWNLOAD -> {
                // The listener is registered before the download starts, so the earliest callbacks
                // reach this fragment.
                mLibraryManager.addTitleListener(bundleHistoryId, this)
                mLibraryManager.startBundleDownload(getApplication(), bundleHistoryId, false)
                // OTHER takes the button out of its download state at once, before any callback
                // calls updateButtonState.
                inkdocTocViewModel.buttonState.value = UpdateAction.OTHER
            }
            else -> {}
        }
    }

    /**
     * state is an ordinal into ContentSource.entries. When offline, the only change allowed is to
     * OFFLINE, and only when nothing is left to download; other selections are ignored.
     */
    private fun onToggleSelected(state: Int, deviceConnected: Boolean, shouldDisplayAlert: MutableState<Boolean>) {
        // Offline: OFFLINE is applied only when nothing is left to download, and WEB is dropped.
        // Online: OFFLINE with content still pending raises the alert instead, and every other
        // choice is applied at once.
        if (!deviceConnected) {
            if (state == ContentSource.OFFLINE.ordinal && !inkdocTocViewModel.shouldDownload()) {
                inkdocTocViewModel.updateToggleSelection(ContentSource.entries[state], bundleHistoryId)
            }
        } else if (state == ContentSource.OFFLINE.ordinal && inkdocTocViewModel.shouldDownload()) {
            // Going offline first needs the content downloaded, so ask the user
            shouldDisplayAlert.value = true
        } else {
            // state must be a valid index into ContentSource.entries, or this line throws
            // IndexOutOfBoundsException.
            inkdocTocViewModel.updateToggleSelection(ContentSource.entries[state], bundleHistoryId)
        }
    }

    /**
     * Resets everything the detail view shows: the exhibit, the search mode and its text, and the
     * selected note. It then closes the detail. TocScreen calls it from onCloseDetail.
     */
    internal fun clearSelection() {
        inkdocTocViewModel.setSelectedExhibit(null)
        inkdocTocViewModel.setLiveSearchType(LiveSearchType.SEARCH, "")
        inkdocTocViewModel.setSelectedNote(null)
        inkdocTocViewModel.setIsDetailOpen(false)
    }

    /**
     * Notes are refreshed before navigating, and web view options are reset after navigate
     * returns.
     */
    internal fun openNotes() {
        inkdocTocViewModel.refreshNotes()
        val directions = TocNavigationDirections.liveNotebook()
        findNavController().navigate(directions)
        inkdocTocViewModel.resetWebViewOptions()
    }

    /**
     * Only logs an analytics event and opens nothing. It skips logging while askDalnotixData is
     * null or the fragment has no context.
     */
    private fun trackInkyButtonClick() {
        if (inkdocTocViewModel.askDalnotixData.value != null) {
            val application = context?.applicationContext as DalnotixApplication?
            application?.logAnalyticsEvent(
                EventTypes.ASK_DALNOTIX_EVENTS,
                AskDalnotixEvents.TOC_INKY_BUTTON.lookupKey,
                inkdocTocViewModel.slug,
                inkdocTocViewModel.readerTocData.value?.title ?: ""
            )
        }
    }

    /**
     * Each tap flips play and pause on the shared AudioViewModel.
     */
    internal fun toggleAudio() {
        askDalnotixViewModel.togglePlayback()
    }

    /**
     * Same order as openNotes: refresh the glossary, navigate to live search, then reset the
     * search options.
     */
    internal fun openGlossary() {
        inkdocTocViewModel.refreshGlossary()
        val directions = TocNavigationDirections.liveSearch()
        findNavController().navigate(directions)
        inkdocTocViewModel.resetSearchOptions()
    }

    /**
     * Logs before navigating. Unlike the summary actions, it does not need askDalnotixData.
     */
    private fun openAsk() {
        val directions = TocNavigationDirections.askDalnotixQuery(AskDalnotixQueryType.Inkdoc(bundleHistoryId))
        val application = context?.applicationContext as DalnotixApplication?
        application?.logAnalyticsEvent(
            EventTypes.ASK_DALNOTIX_EVENTS,
            AskDalnotixEvents.TOC_ASK_DALNOTIX.lookupKey,
            inkdocTocViewModel.slug,
            inkdocTocViewModel.readerTocData.value?.title ?: ""
        )
        findNavController().navigate(directions)
    }

    /**
     * The three summary actions differ only in SummaryType, the final flag and the event key:
     * descriptive uses DESCRIPTIVE and false, FAQ uses INFORMATIVE and true, informative uses
     * INFORMATIVE and false. Each does nothing while askDalnotixData is null.
     */
    private fun openDescriptiveSummary() {
        // Read once into a local, so the null check below also smart-casts it to non-null for the
        // directions.
        val askDalnotixData = inkdocTocViewModel.askDalnotixData.value
        if (askDalnotixData != null) {
            val directions = TocNavigationDirections.askDalnotixSummary(
                bundleHistoryId, askDalnotixData, SummaryType.DESCRIPTIVE, false
            )
            val application = context?.applicationContext as DalnotixApplication?
            application?.logAnalyticsEvent(
                EventTypes.ASK_DALNOTIX_EVENTS,
                AskDalnotixEvents.TOC_DESCRIPTIVE_SUMMARY.lookupKey,
                inkdocTocViewModel.slug,
                inkdocTocViewModel.readerTocData.value?.title ?: ""
            )
            findNavController().navigate(directions)
        }
    }

    /**
     * Same as openInformativeSummary except the flag is true and the event key is TOC_FAQ.
     */
    private fun openFaq() {
        val askDalnotixData = inkdocTocViewModel.askDalnotixData.value
        if (askDalnotixData != null) {
            val directions = TocNavigationDirections.askDalnotixSummary(
                bundleHistoryId, askDalnotixData, SummaryType.INFORMATIVE, true
            )
            val application = context?.applicationContext as DalnotixApplication?
            application?.logAnalyticsEvent(
                EventTypes.ASK_DALNOTIX_EVENTS,
                AskDalnotixEvents.TOC_FAQ.lookupKey,
                inkdocTocViewModel.slug,
                inkdocTocViewModel.readerTocData.value?.title ?: ""
            )
            findNavController().navigate(directions)
        }
    }

    /**
     * Same as openFaq except the flag is false and the event key is TOC_INFORMATIVE_SUMMARY.
     */
    private fun openInformativeSummary() {
        val askDalnotixData = inkdocTocViewModel.askDalnotixData.value
        if (askDalnotixData != null) {
            val directions = TocNavigationDirections.askDalnotixSummary(
                bundleHistoryId, askDalnotixData, SummaryType.INFORMATIVE, false
            )
            val application = context?.applicationContext as DalnotixApplication?
            application?.logAnalyticsEvent(
                EventTypes.ASK_DALNOTIX_EVENTS,
                AskDalnotixEvents.TOC_INFORMATIVE_SUMMARY.lookupKey,
                inkdocTocViewModel.slug,
                inkdocTocViewModel.readerTocData.value?.title ?: ""
            )
            findNavController().navigate(directions)
        }
    }

    /**
     * With an exhibitId it shares that page's URI, and otherwise the whole book's. Nothing happens
     * if there is no application or the built URI is null.
     */
    internal fun shareInkdoc(exhibitId: String?) {
        val application = getApplication()
        if (application != null) {
            val shareUrl = if (exhibitId != null) {
                UriUtils.buildPageUri(bundleHistoryId, exhibitId, application)
            } else {
                UriUtils.buildBookUri(bundleHistoryId, application)
            }
            if (shareUrl != null) {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareUrl)
                    type = "text/plain"
                }
                // A null title leaves the system chooser's default heading.
                val chooser = Intent.createChooser(intent, null)
                try {
                    requireActivity().startActivity(chooser)
                } catch (e: ActivityNotFoundException) {
                    LogUtils.logDebug("TocFragment", "No Intent available to share")
                } catch (e: IllegalStateException) {
                    LogUtils.logDebug("TocFragment", "No Activity context")
                }
            }
        }
    }

    /**
     * Pops this fragment's own back stack first. Only when that returns false, at the graph's
     * start, does it ask TocActivity to go up.
     */
    internal fun navigateUp() {
        if (!findNavController().navigateUp()) {
            (activity as TocActivity?)?.navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getBoolean returns false for a missing key, so the true default applies only when
        // there are no arguments at all. E.g. arguments that lack the key give false.
        isContentDownloaded = arguments?.getBoolean("isContentDownloaded") ?: true
        exhibitId = arguments?.getString("exhibitId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Captured outside setContent; the composable reads the image loader from it.
        val appComponent = mDalnotixContext
        // Must run before composition and before onResume, since both read bundleHistoryId.
        bundleHistoryId = inkdocTocViewModel.bundleHistoryId
        val composeView = ComposeView(requireContext())
        // Disposes the composition together with the fragment's view, not the fragment itself.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            val scrollState = rememberScrollState()
            // Observers given an initial value never start null. Those without one, such as
            // buttonState, are null until the first emission.
            val layoutDirection by inkdocTocViewModel.layoutDirection.observeAsState(LayoutDirection.Ltr)
            val buttonState by inkdocTocViewModel.buttonState.observeAsState()
            val inkdocDownloading by inkdocTocViewModel.inkdocDownloading.observeAsState()
            val inkdocViewType = inkdocTocViewModel.inkdocViewType.observeAsState()
            val inkdocWebViewSettings = inkdocTocViewModel.inkdocWebViewSettings.observeAsState()
            val isDetailOpen by inkdocTocViewModel.isDetailOpen.observeAsState(false)
            val readerTocData by inkdocTocViewModel.readerTocData.observeAsState()
            val imageLoader = appComponent.activeProvider.imageLoader
            val networkState by inkdocTocViewModel.networkState.observeAsState()
            // ContentSource.WEB until the view model emits.
            val toggleSelectedState = inkdocTocViewModel.toggleSelectedState.observeAsState(ContentSource.WEB)
            val liveViewEnabled by inkdocTocViewModel.liveViewEnabled.observeAsState(false)
            val askDalnotixData = inkdocTocViewModel.askDalnotixData.observeAsState(AskDalnotixData())
            val askDalnotixInkdoc = inkdocTocViewModel.askDalnotixInkdoc.collectAsStateWithLifecycle(false)
            val cloudfrontDomain = inkdocTocViewModel.cloudfrontDomain.collectAsStateWithLifecycle()
            val inkdocWebviewData = inkdocTocViewModel.inkdocWebviewData.observeAsState()
            val arFeaturesLoaded by inkdocTocViewModel.arFeaturesLoaded.observeAsState()
            val themeColors = rememberUpdatedState(AppTheme.colors)
            // rememberSaveable keeps the alert flag across configuration changes. onToggleSelected
            // sets it, and TocScreen receives the same MutableState.
            val shouldDisplayAlert: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
            // Reaches the application through the view's context, which is the fragment's context.
            val networkMonitor = DalnotixApplication.from(composeView.context).networkMonitor
            val connectivityAppState = rememberConnectivityAppState(networkMonitor)
            val isOnline = connectivityAppState.isOnline.collectAsStateWithLifecycle()
            // askDalnotixData starts as a non-null AskDalnotixData(), so Ask becomes unavailable
            // only if a later emission is null.
            val isAskAvailable = remember(askDalnotixInkdoc, askDalnotixData) {
                // Keyed on the State objects rather than their values. derivedStateOf recomputes
                // when either value changes, and readers recompose only when the boolean flips.
                derivedStateOf { askDalnotixInkdoc.value && askDalnotixData.value != null }
            }
            val isPollyEnabledForExhibit = inkdocTocViewModel.isPollyEnabledForExhibit.collectAsStateWithLifecycle()
            // Provides the connectivity state to every composable under TocScreen.
            CompositionLocalProvider(LocalConnectivityAppState provides connectivityAppState) {
                // Only values and lambdas go down to TocScreen. Each action comes back to a
                // fragment method, which needs the fragment to be attached.
                TocScreen(
                    viewModel = inkdocTocViewModel,
                    scrollState = scrollState,
                    layoutDirection = layoutDirection,
                    buttonState = buttonState,
                    inkdocDownloading = inkdocDownloading,
                    inkdocViewType = inkdocViewType.value,
                    webViewSettings = inkdocWebViewSettings.value,
                    isDetailOpen = isDetailOpen,
                    readerTocData = readerTocData,
                    imageLoader = imageLoader,
                    networkState = networkState,
                    toggleSelectedState = toggleSelectedState.value,
                    liveViewEnabled = liveViewEnabled,
                    askDalnotixData = askDalnotixData.value,
                    isAskAvailable = isAskAvailable.value,
                    webViewData = inkdocWebviewData.value,
                    arFeaturesLoaded = arFeaturesLoaded,
                    themeColors = themeColors.value,
                    isOnline = isOnline.value,
                    isPollyEnabled = isPollyEnabledForExhibit.value,
                    exhibitAudioUrl = exhibitAudioUrl(cloudfrontDomain.value, readerTocData, inkdocWebViewSettings),
                    shouldDisplayAlert = shouldDisplayAlert,
                    onBack = { navigateUp() },
                    onDownload = { state -> downloadAll(state) },
                    onToggleSelected = { index -> onToggleSelected(index, isOnline.value, shouldDisplayAlert) },
                    onCloseDetail = { clearSelection() },
                    onNotesClick = { openNotes() },
                    onGlossaryClick = { openGlossary() },
                    onInkyClick = { trackInkyButtonClick() },
                    onAudioClick = { toggleAudio() },
                    onAskClick = { openAsk() },
                    onDescriptiveSummaryClick = { openDescriptiveSummary() },
                    onFaqClick = { openFaq() },
                    onInformativeSummaryClick = { openInformativeSummary() },
                    onShareClick = { id -> shareInkdoc(id) },
                    onLinkClicked = onLinkClicked,
                    onArViewerClicked = onArViewerClicked,
                    onExhibitSelected = onExhibitSelected
                )
            }
        }
        // This view has no XML layout; the ComposeView is the whole UI.
        return composeView
    }

    /**
     * Cancel and failure are handled the same way: an error state with a null message, then a
     * button refresh.
     */
    override fun onDownloadCancelled(info: DownloadState) {
        inkdocTocViewModel.inkdocDownloading.value = NetworkState.error(null)
        inkdocTocViewModel.updateButtonState(info)
    }

    override fun onDownloadFailed(info: DownloadState) {
        inkdocTocViewModel.inkdocDownloading.value = NetworkState.error(null)
        inkdocTocViewModel.updateButtonState(info)
    }

    /**
     * Reloads the TOC data so the downloaded content shows, then opens any pending exhibit.
     * exhibitId is not cleared here; onPause clears it.
     */
    override fun onDownloadFinished(info: DownloadState) {
        inkdocTocViewModel.inkdocDownloading.value = NetworkState.LOADED
        inkdocTocViewModel.updateButtonState(info)
        inkdocTocViewModel.getReaderViewTocData(resources.displayMetrics, mDalnotixContext.settingsStore)
        if (exhibitId != null) {
            val activity = requireActivity() as TocActivity
            activity.openExhibit(exhibitId!!)
        }
    }

    /**
     * Marks the download as loading on every progress event. info is not read.
     */
    override fun onDownloadProgress(info: DownloadState) {
        inkdocTocViewModel.inkdocDownloading.value = NetworkState.LOADING
    }

    /**
     * A queued download only refreshes the button.
     */
    override fun onDownloadQueued(info: DownloadState) {
        inkdocTocViewModel.updateButtonState(info)
    }

    /**
     * Clearing exhibitId stops a later view-type change or a finished download from opening it
     * again. While paused the listener is removed, so onResume registers it again and refreshes
     * the button with null info.
     */
    override fun onPause() {
        super.onPause()
        exhibitId = null
        mLibraryManager.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        mLibraryManager.addTitleListener(bundleHistoryId, this)
        inkdocTocViewModel.updateButtonState(null)
        inkdocTocViewModel.getReaderViewTocData(resources.displayMetrics, mDalnotixContext.settingsStore)
    }

    override fun onUpdateUnpacked(info: DownloadState) {
        inkdocTocViewModel.updateButtonState(info)
    }

    /**
     * The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inkdocTocViewModel.orgDataLiveData.observe(viewLifecycleOwner) { orgData ->
            if (orgData != null) {
                inkdocTocViewModel.maybeFetchARData(bundleHistoryId, orgData)
            }
        }
        // With a pending exhibit: outside LIVE_VIEW it opens when downloaded, or else starts a
        // download that opens it in onDownloadFinished; in LIVE_VIEW it is selected and the detail
        // opens. exhibitId is not cleared in the LIVE_VIEW branch, so each later emission selects
        // it again until onPause.
        inkdocTocViewModel.inkdocViewType.observe(viewLifecycleOwner) { viewType ->
            if (exhibitId != null) {
                if (viewType != ReaderViewMode.LIVE_VIEW) {
                    if (inkdocTocViewModel.isInkdocDownloaded()) {
                        val activity = requireActivity() as TocActivity
                        activity.openExhibit(exhibitId!!)
                        exhibitId = null
                    } else {
                        downloadAll(UpdateAction.DOWNLOAD)
                    }
                } else {
                    onExhibitSelected(exhibitId!!)
                    inkdocTocViewModel.setIsDetailOpen(true)
                }
            } else if (inkdocTocViewModel.arInkdoc.value == true && !inkdocTocViewModel.isInkdocDownloaded()) {
                downloadAll(UpdateAction.DOWNLOAD)
            }
        }
        // check.first says whether to check, and check.second is cast to the exhibit id String.
        inkdocTocViewModel.shouldCheckExhibitMP3.observe(viewLifecycleOwner) { check ->
            if (check.first && check.second != null) {
                inkdocTocViewModel.isPollyEnabled(check.second as String)
            }
        }
    }

    /**
     * Internal accessors that let code outside the class call its private members on a given
     * instance.
     */
    companion object {
        internal fun downloadInkdocOf(fragment: TocFragment, state: UpdateAction) = fragment.downloadAll(state)

        /**
         * isOfflineDownloadEnabled is passed as deviceConnected, and isReorderEnabled as the alert
         * flag.
         */
        internal fun updateToggleSelectionOf(
            fragment: TocFragment,
            selectedToggleIndex: Int,
            isOfflineDownloadEnabled: Boolean,
            isReorderEnabled: MutableState<Boolean>,
        ) = fragment.onToggleSelected(selectedToggleIndex, isOfflineDownloadEnabled, isReorderEnabled)

        internal fun getInkdocTocViewModelOf(fragment: TocFragment) = fragment.inkdocTocViewModel

        internal fun openInformativeSummaryOf(fragment: TocFragment) = fragment.openInformativeSummary()

        internal fun openDescriptiveSummaryOf(fragment: TocFragment) = fragment.openDescriptiveSummary()

        internal fun openInkdocChatOf(fragment: TocFragment) = fragment.openAsk()

        internal fun openFaqOf(fragment: TocFragment) = fragment.openFaq()

        internal fun openInkyChatOf(fragment: TocFragment) = fragment.trackInkyButtonClick()

        /**
         * Returns null instead of throwing when called before onCreateView.
         */
        internal fun getBundleHistoryIdOf(fragment: TocFragment) =
            if (fragment::bundleHistoryId.isInitialized) fragment.bundleHistoryId else null
    }
}
