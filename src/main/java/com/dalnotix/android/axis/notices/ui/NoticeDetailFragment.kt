/*
 * Shows the details of one notice and lets the user download or open the library content it links
 * to. onCreate restores the notice from saved state or from the navigation arguments. onCreateView
 * builds the view model, fills in the title, the HTML message and the thumbnail, and wires
 * LiveData observers that drive a download chain: a missing table of contents starts a TOC
 * download, a missing exhibit starts a chapter download, and update flags start bundle updates or
 * title requests. LibraryManager callbacks arrive on the inner DocDownloadListener and
 * LibraryObserver, which detach themselves and then open the document through a deep link or show
 * a failure toast. onDestroyView unregisters docDownloadListener and the library observer.
 */
package com.dalnotix.android.axis.notices.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import app.databinding.NoticeDetailContainerBinding
import app.library.BundleUpdateListener
import app.library.DownloadListener
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DeepLinkDispatcherActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.NoticesEvents
import com.dalnotix.android.axis.notices.LinkedContentDownloadState
import com.dalnotix.android.axis.notices.NoticesUtils
import com.dalnotix.android.axis.notices.logNoticeClickThroughEvent
import com.dalnotix.android.axis.notices.logNoticeLinkMobileDownloadBehaviorEvent
import com.dalnotix.android.axis.notices.logNoticeLinkMobileDownloadStatusEvent
import com.dalnotix.android.axis.notices.logNoticeViewEvent
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.notices.viewmodel.NoticeDetailsViewModel
import com.dalnotix.android.axis.notices.viewmodel.NoticesViewModelFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.library.ContentUpdateCheckService
import com.dalnotix.android.library.DownloadState
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.OrgUtils
import com.dalnotix.android.utils.UriUtils
import com.dalnotix.api.Notice
import com.dalnotix.s9object.BundlePart

@Suppress("LongMethod", "TooManyFunctions")
class NoticeDetailFragment : Fragment() {

    /**
     * Backing field for the view binding, non-null only between onCreateView and onDestroyView.
     */
    private var _binding: NoticeDetailContainerBinding? = null
    /**
     * Reading this after onDestroyView has nulled the backing field throws a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in onCreate, before onCreateView reads it, and written to the saved state under
     * NOTICE_SELECTED.
     */
    internal lateinit var currentNotice: Notice

    /**
     * Set by openDocument once it has run; onResume then hides the progress bar so the detail view
     * shows again when the user returns.
     */
    private var downloadCompleted: Boolean = false

    val args: NoticeDetailFragmentArgs by navArgs()

    private lateinit var libraryManager: LibraryManager
    /**
     * One listener instance is reused for every LibraryManager registration, so onDestroyView can
     * remove each registration with the same reference.
     */
    private val docDownloadListener: DocDownloadListener = DocDownloadListener()
    /**
     * Holds the observer created by updateTitle; removeLibraryObserver unregisters it but does not
     * clear this field.
     */
    private var libraryObserver: LibraryManager.LibraryUpdateListener? = null

    /**
     * Created in onCreateView with a factory wrapping the content-status repository, and scoped to
     * this fragment.
     */
    internal lateinit var noticeDetailsViewModel: NoticeDetailsViewModel

    /**
     * Scoped to the host activity, so mark-read results and connectivity come from state shared
     * beyond this fragment.
     */
    private val alertsViewModel: AlertsViewModel by activityViewModels()

    /**
     * Pushes the divider down by margin_34dp; it is called only when the urgent label is made
     * visible.
     */
    private fun changeDividerMargin() {
        val divider = binding.noticeDetail.dividerLine
        val layoutParams = divider.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = resources.getDimension(R.dimen.margin_34dp).toInt()
        divider.layoutParams = layoutParams
    }

    private fun displayPriorityLabel() {
        // Exact, case-sensitive match; any other priority value, including null, hides the label.
        if (currentNotice.priority == "urgent") {
            changeDividerMargin()
            binding.noticeDetail.urgentLabel.visibility = View.VISIBLE
        } else {
            binding.noticeDetail.urgentLabel.visibility = View.GONE
        }
    }

    private fun handleNotice() {
        // Content status picks the action the button offers: INKDOC_DOWNLOADED gets Open, and
        // every other status gets Download. openDocument requests the status again, so the button
        // can switch after a download completes.
        noticeDetailsViewModel.isDownloaded.observe(viewLifecycleOwner, Observer<LibraryContentRepository.ContentStatus> {
            if (it == LibraryContentRepository.ContentStatus.INKDOC_DOWNLOADED)
                setupOpenButton()
            else
                setupDownloadButton()
        })

        // Logs the urgent-notice conversion only when marking a notice read ended in LOADED, and
        // checks the priority of the notice carried in the event, not currentNotice.
        alertsViewModel.noticesMarkedReadNetworkState.observe(
                viewLifecycleOwner,
                EventObserver<Pair<NetworkState, Notice>> { state ->
                    if (state.first == NetworkState.LOADED) {
                        val notice = state.second
                        if (notice.priority == "urgent") {
                            DalnotixApplication.from(requireContext()).logAnalyticsEvent(
                                EventTypes.CONVERSION_EVENT, ConversionEvents.URGENT_NOTICE_READ.lookupKey)
                        }
                    }
                })

        // On tablets the download action lives in the activity toolbar, so its visibility is
        // delegated to the helper; on phones the inline button is changed instead.
        alertsViewModel.internetConnection.observe(
            viewLifecycleOwner,
            Observer<Boolean> { networkAvailable ->
                val helper = activity as NoticesHelper
                if (helper.isTablet) {
                    helper.setActionDownloadVisibility(!networkAvailable)
                } else {
                    // The button text tells the Download state from the Open state; an Open button
                    // is left untouched by connectivity changes. Offline, a Download button is
                    // dimmed to 0.3 alpha and made unclickable.
                    if (binding.noticeDetail.downloadButton.text == getString(R.string.axis_notices_download_content_button_text)) {
                        binding.noticeDetail.downloadButton.isClickable = networkAvailable
                        if (!networkAvailable) {
                            binding.noticeDetail.downloadButton.alpha = 0.3f
                        } else {
                            binding.noticeDetail.downloadButton.alpha = 1f
                        }
                    }
                }
            }
        )
    }

    /**
     * Tablet path for content that is already downloaded. It hides the toolbar download action and
     * makes the toolbar menu open the document, logging the status UP_TO_DATE with the final flag
     * false, whereas startDownload passes true.
     */
    private fun openButtonClicked() {
        val helper = activity as NoticesHelper
        helper.setDownloadButtonVisibility(false)
        // The lambda does not check which menu item was clicked, so every toolbar item click opens
        // the document; returning true consumes the click.
        helper.detailToolbar?.setOnMenuItemClickListener {
            val application = context?.applicationContext as? DalnotixApplication
            if (application != null) {
                logNoticeLinkMobileDownloadStatusEvent(
                    application,
                    currentNotice,
                    LinkedContentDownloadState.UP_TO_DATE.state,
                    false
                )
                logNoticeClickThroughEvent(application, currentNotice)
            }
            (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.OPEN_NOTICE.lookupKey)
            openDocument()
            true
        }
    }

    private fun setUpInitialData() {
        // Requests the content status before handleNotice registers its isDownloaded observer; the
        // observer receives whichever value is current when it attaches.
        noticeDetailsViewModel.getNoticeContentStatus(currentNotice)
        binding.noticeDetail.noticeTitle.text = currentNotice.title
        // The message is non-null asserted, so a notice without a message throws here; compact
        // mode renders the HTML with single line breaks between blocks.
        binding.noticeDetail.noticeDescription.text = HtmlCompat
            .fromHtml(
                currentNotice
                    .message!!,
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        binding.noticeDetail.bundleSubtitle.text = currentNotice.exhibitTitle
        binding.noticeDetail.bundleTitle.text = currentNotice.bundleTitle

        // Asks for the thumbnail scaled to notice_detail_image_size in both width and height; the
        // result is read back through the noticeBitmap observer below.
        noticeDetailsViewModel
            .getNoticeBitmap(
                alertsViewModel.getNoticeThumbId(currentNotice),
                resources.getDimensionPixelSize(R.dimen.notice_detail_image_size),
                resources.getDimensionPixelSize(R.dimen.notice_detail_image_size),
                resources.displayMetrics
            )

        noticeDetailsViewModel.noticeBitmap.observe(viewLifecycleOwner, Observer<Bitmap?> { scaledBitmap ->
            if (scaledBitmap != null) {
                // Showing the image is posted to the view's message queue. A null bitmap hides
                // both the image and its background right away.
                binding.noticeDetail.noticeImage.post {
                    binding.noticeDetail.noticeImage.visibility = (View.VISIBLE)
                    binding.noticeDetail.noticeImageBackground.visibility = (View.VISIBLE)
                    binding.noticeDetail.noticeImage.setImageBitmap(scaledBitmap)
                }
            } else {
                binding.noticeDetail.noticeImageBackground.visibility = View.GONE
                binding.noticeDetail.noticeImage.visibility = View.GONE
            }
        })
    }

    /**
     * Tablets get a toolbar action that starts the download; phones restyle the inline button as
     * Download with its own click listener. Both paths log a click-through and the DOWNLOAD_NOTICE
     * event first.
     */
    private fun setupDownloadButton() {
        val helper = activity as NoticesHelper
        if (helper.isTablet) {
            helper.setDownloadButtonVisibility(true)
            helper.detailToolbar?.setOnMenuItemClickListener {
                val application = context?.applicationContext as? DalnotixApplication
                if (application != null) {
                    logNoticeClickThroughEvent(application, currentNotice)
                }
                (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.DOWNLOAD_NOTICE.lookupKey)
                startDownload()
                (activity as NoticesHelper).setActionDownloadVisibility(true)
                true
            }
        } else {
            binding.noticeDetail.downloadButton.text = getString(R.string.axis_notices_download_content_button_text)
            binding.noticeDetail.downloadButton.setTextColor(resources.getColor(R.color.action_800, null))
            binding.noticeDetail.downloadButton.background = resources.getDrawable(R.drawable.download_button_notices, null)
            binding.noticeDetail.downloadButton.setOnClickListener {
                val application = context?.applicationContext as? DalnotixApplication
                if (application != null) {
                    logNoticeClickThroughEvent(application, currentNotice)
                }
                (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.DOWNLOAD_NOTICE.lookupKey)
                startDownload()
            }
        }
    }

    /**
     * Tablets delegate to openButtonClicked; phones restyle the inline button as Open with white
     * text.
     */
    private fun setupOpenButton() {
        val helper = activity as NoticesHelper
        if (helper.isTablet) {
            openButtonClicked()
        } else {
            binding.noticeDetail.downloadButton.text = getString(R.string.axis_notices_open_content_button_text)
            binding.noticeDetail.downloadButton.setTextColor(resources.getColor(R.color.white, null))
            binding.noticeDetail.downloadButton.background = resources.getDrawable(R.drawable.open_button_notices, null)
            binding.noticeDetail.downloadButton.setOnClickListener {
                val application = context?.applicationContext as? DalnotixApplication
                if (application != null) {
                    logNoticeClickThroughEvent(application, currentNotice)
                }
                (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.OPEN_NOTICE.lookupKey)
                openDocument()
            }
        }
    }

    /**
     * Replaces the detail view with the progress bar before asking the view model to download.
     * downloadContent returns a status whose state is logged with the flag true.
     */
    private fun startDownload() {
        showProgress()
        val linkedContentDownloadStatus = noticeDetailsViewModel.downloadContent()
        val application = context?.applicationContext as? DalnotixApplication
        if (application != null) {
            logNoticeLinkMobileDownloadStatusEvent(
                application,
                currentNotice,
                linkedContentDownloadStatus.state,
                true
            )
        }
    }

    /**
     * The toast and hideProgress run only while the activity is at least STARTED and not
     * finishing; otherwise both are skipped.
     */
    internal fun displayFailedDownloadToast() {
        this.activity?.let {
            if (it.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !it.isFinishing) {
                Toast.makeText(
                    it,
                    it.resources.getString(R.string.content_download_notification_failed_text),
                    Toast.LENGTH_SHORT
                ).show()
                hideProgress()
            }
        }
    }

    /**
     * The inverse of showProgress: hides the spinner and shows the detail content.
     */
    internal fun hideProgress() {
        binding.progressBar.visibility = View.GONE
        binding.noticeDetail.root.visibility = View.VISIBLE
    }

    /**
     * One object receives download, bundle-update, title and content-update callbacks. It is
     * registered through addTitleListener, addBundleListener, addBundleUpdateListener and
     * addContentUpdateListener.
     */
    inner class DocDownloadListener :
        DownloadListener, BundleUpdateListener, LibraryManager.ContentUpdateListener {

        override fun onStopContentUpdateCheck(): Boolean {
            return true
        }

        override fun onDownloadFinished(info: DownloadState) {
            // Unregisters when the download covered all bundles or matches the chapter of the
            // notice's exhibit; downloads for other chapters keep it attached. When
            // noticeExhibitId has no value, a null chapter id is passed to the check.
            val removeListener = info.isAllBundles ||
                NoticesUtils().downloadIsForExpectedChapterId(
                    info,
                    noticeDetailsViewModel.noticeExhibitId
                        .value?.chapterId
                )
            if (removeListener) {
                libraryManager.removeListener(this)
            }

            // 1000 is the finished download state
            if (info.state == 1000 &&
                NoticesUtils().downloadIsForExpectedChapterId(
                    info,
                    noticeDetailsViewModel.noticeExhibitId
                        .value?.chapterId
                )
            ) {
                // Logged with true here; onDestroyView logs the same behavior event with false
                // while noticeDownloadRequestOutstanding is still true.
                noticeDetailsViewModel.setDownloadRequestSatisfied()
                val application = context?.applicationContext as? DalnotixApplication
                if (application != null) {
                    logNoticeLinkMobileDownloadBehaviorEvent(
                        application,
                        currentNotice.noticeId,
                        currentNotice.exhibitId,
                        currentNotice.bundleHistoryId,
                        true
                    )
                }
                openDocument()
            } else if (info.isAllBundles) {
                // A whole-bundle download that is not the finished expected chapter re-reads the
                // TOC, which flows back through the noticeToc observer in onCreateView.
                noticeDetailsViewModel.getJustToc()
            }
        }

        override fun onDownloadProgress(info: DownloadState) {
            // A paused download shows the detail view; any other progress report shows the spinner
            // again.
            if (info.isPaused) {
                hideProgress()
            } else {
                showProgress()
            }
        }

        override fun onDownloadQueued(info: DownloadState) {
            // unused callback
        }

        /**
         * Drops both the download and the bundle-update registrations; the content-update
         * registration stays until onDestroyView.
         */
        override fun onDownloadFailed(info: DownloadState) {
            libraryManager.removeListener(this)
            libraryManager.removeBundleUpdateListener(this)
            displayFailedDownloadToast()
        }

        override fun onError(error: Throwable) {
            // Removes only the content-update registration before reporting the failure.
            libraryManager.removeContentUpdateListener(this)
            displayFailedDownloadToast()
        }

        override fun onDownloadCancelled(info: DownloadState) {
            // Reports a cancellation the same way as a failure but leaves every registration in
            // place.
            displayFailedDownloadToast()
        }

        /**
         * Applies the unpacked update only when it belongs to the notice's bundle and an activity
         * is attached; a null bundleHistoryId on the notice never matches.
         */
        override fun onUpdateUnpacked(info: DownloadState) {
            val activity = activity
            if (activity != null) {
                val bundleId = currentNotice.bundleHistoryId
                val downloadedBundleId = info.bundleHistoryId
                if (bundleId != null && downloadedBundleId == bundleId) {
                    libraryManager.startBundleUpdate(activity.applicationContext, bundleId, false)
                }
            }
        }

        override fun onBundleUpdated(bundleHistoryId: String?) {
            val targetBundle = currentNotice.bundleHistoryId
            // A case-sensitive comparison; a null target matches only a null id. On a match the
            // listener detaches and the TOC is reloaded.
            if (targetBundle.equals(bundleHistoryId, ignoreCase = false)) {
                libraryManager.removeBundleUpdateListener(this)
                libraryManager.removeListener(this)
                noticeDetailsViewModel.getJustToc()
            }
        }

        override fun onContentUpdateFound(bundleHistoryId: String?, bundlePartList: MutableList<BundlePart>?) {
            // An update for the notice's own bundle updates that bundle; any other id, including
            // null, requests the title instead.
            if (bundleHistoryId != null && bundleHistoryId == currentNotice.bundleHistoryId) {
                updateBundle()
            } else {
                updateTitle()
            }
        }
    }

    /**
     * Does nothing if no observer was ever created.
     */
    internal fun removeLibraryObserver() {
        libraryObserver?.let { libraryManager.removeLibraryListener(it) }
    }

    internal fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
        binding.noticeDetail.root.visibility = View.GONE
    }

    /**
     * Acts only when auto update is disabled for the activity. The listener is registered for
     * bundle-update and title callbacks before the download starts, so early callbacks are
     * received.
     */
    internal fun updateBundle() {
        activity?.let { activity ->
            if (!OrgUtils.isAutoUpdateEnabled(activity)) {
                libraryManager.addBundleUpdateListener(currentNotice.bundleHistoryId, docDownloadListener)
                libraryManager.addTitleListener(currentNotice.bundleHistoryId, docDownloadListener)
                libraryManager.startBundleDownloadIfIdle(activity, currentNotice.bundleHistoryId, false)
            }
        }
    }

    /**
     * Each call creates a new observer and overwrites the field; it is registered before the title
     * request so that the completion callback is received.
     */
    internal fun updateTitle() {
        libraryObserver = LibraryObserver()
        libraryManager.addLibraryListener(libraryObserver!!)
        libraryManager.requestTitle(currentNotice.bundleHistoryId)
    }

    inner class LibraryObserver : LibraryManager.LibraryUpdateListener {
        /**
         * After the title arrives, the observer detaches and downloadContent starts the download
         * chain again.
         */
        override fun onLibraryUpdateFinished() {
            removeLibraryObserver()
            noticeDetailsViewModel.downloadContent()
        }

        /**
         * A failed library update detaches the observer and reports the failure the same way as a
         * failed download.
         */
        override fun onLibraryUpdateFailed(e: LibraryManager.LibraryUpdateException?) {
            removeLibraryObserver()
            displayFailedDownloadToast()
        }
    }

    /**
     * The order matters: binding, libraryManager and the view model must exist before
     * displayPriorityLabel, setUpInitialData and handleNotice, which all read them. currentNotice
     * was already set in onCreate.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NoticeDetailContainerBinding.inflate(inflater, container, false)
        libraryManager = AppServices.getInstance().libraryManager
        val repository = ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.CONTENT_STATUS) as LibraryContentRepository
        noticeDetailsViewModel = ViewModelProvider(this, NoticesViewModelFactory(repository)).get(NoticeDetailsViewModel::class.java)
        noticeDetailsViewModel.setSingleNotice(currentNotice)
        (activity as NoticesHelper?)?.updateToolBar(resources
            .getDrawable(R.drawable.ic_arrow_back_black, activity?.theme))
        displayPriorityLabel()
        setUpInitialData()
        handleNotice()

        // A null chapter means no TOC is available: listen for the title, then download the TOC.
        // Otherwise resolve the exhibit for that chapter.
        noticeDetailsViewModel.noticeToc.observe(viewLifecycleOwner, Observer { chapter ->
            if (chapter == null) {
                libraryManager.addTitleListener(currentNotice.bundleHistoryId, docDownloadListener)
                libraryManager.startTocDownload(requireActivity(), currentNotice.bundleHistoryId)
            } else {
                noticeDetailsViewModel.getExhibit(chapter)
            }
        })

        // A missing exhibit starts a chapter download, but only when the exhibit's chapter id is
        // known; an already downloaded exhibit is opened at once.
        noticeDetailsViewModel.noticeExhibitDownload.observe(
            viewLifecycleOwner,
            Observer { isExhibitDownloaded ->
                if (!isExhibitDownloaded) {
                    noticeDetailsViewModel.noticeExhibitId.value?.
                    chapterId?.let { chapterId ->
                        libraryManager.addBundleListener(
                            currentNotice.bundleHistoryId,
                            chapterId,
                            docDownloadListener
                        )
                        libraryManager
                            .startChapterDownload(
                                requireActivity(),
                                currentNotice.bundleHistoryId,
                                chapterId
                            )
                    }
                } else {
                    openDocument()
                }
            }
        )

        // Each flag observer acts only on true; false values are ignored.
        noticeDetailsViewModel.noticeUpdateBundle.observe(viewLifecycleOwner, Observer { updateBundle ->
            if (updateBundle) {
                updateBundle()
            }
        })

        noticeDetailsViewModel.noticeCheckForLatest.observe(viewLifecycleOwner, Observer { checkForLatest ->
            if (checkForLatest) {
                // The listener is attached before the check starts, so an update found by the
                // check reaches onContentUpdateFound.
                libraryManager.addContentUpdateListener(docDownloadListener)
                ContentUpdateCheckService.startContentUpdateCheck(requireActivity(), true)
            }
        })

        noticeDetailsViewModel.noticeFetchTitle.observe(viewLifecycleOwner, Observer { fetchTitle ->
            if (fetchTitle) {
                updateTitle()
            }
        })
        return binding.root
    }

    /**
     * Restores the notice from saved state a second time, with the same key and the same non-null
     * assertion as onCreate.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            currentNotice = savedInstanceState.getParcelable(NOTICE_SELECTED)!!
        }
    }

    /**
     * The navigation argument is used only on first creation; after recreation the notice comes
     * from the saved bundle and must be present there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentNotice = if (savedInstanceState == null) {
            args.notice
        } else {
            savedInstanceState.getParcelable(NOTICE_SELECTED)!!
        }
    }

    /**
     * Logs an abandoned request first, then removes every LibraryManager registration before the
     * binding is nulled. Callbacks that toggle the progress views need the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val application = context?.applicationContext as? DalnotixApplication
        if (application != null && noticeDetailsViewModel.noticeDownloadRequestOutstanding.value == true) {
            logNoticeLinkMobileDownloadBehaviorEvent(
                application,
                currentNotice.noticeId,
                currentNotice.exhibitId,
                currentNotice.bundleHistoryId,
                false
            )
        }
        libraryManager.removeContentUpdateListener(docDownloadListener)
        removeLibraryObserver()
        libraryManager.removeListener(docDownloadListener)
        libraryManager.removeBundleUpdateListener(docDownloadListener)
        _binding = null
        // Clears the bitmap held by the view model, which outlives this view.
        noticeDetailsViewModel.resetNoticeBitmap()
    }

    /**
     * Logs a view event each time a view is created for this fragment, including after recreation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val application = context?.applicationContext as? DalnotixApplication
        if (application != null) {
            logNoticeViewEvent(currentNotice, application)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only runs after openDocument has set the flag.
        if (downloadCompleted) {
            hideProgress()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(NOTICE_SELECTED, currentNotice)
    }

    /**
     * Refreshes the content status, then prefers the notice's own exhibitId and otherwise falls
     * back to the first exhibit of its bundle, asserting bundleHistoryId non-null. A non-empty
     * exhibit id builds a page URI; a null or empty one builds a book URI.
     */
    internal fun openDocument() {
        this.activity?.let { observedActivity ->
            noticeDetailsViewModel.getNoticeContentStatus(currentNotice)
            val application = DalnotixApplication.from(observedActivity.applicationContext)
            val exhibitId = currentNotice.exhibitId
                ?: noticeDetailsViewModel.getFirstExhibitId(currentNotice.bundleHistoryId!!)
            val url = if (!exhibitId.isNullOrEmpty()) {
                UriUtils
                    .buildPageUri(
                        currentNotice.bundleHistoryId,
                        exhibitId,
                        application
                    )
            } else {
                UriUtils.buildBookUri(currentNotice.bundleHistoryId, application)
            }
            // A null URL launches nothing, but downloadCompleted is still set below.
            if (url != null) {
                val i = Intent(
                    activity,
                    DeepLinkDispatcherActivity::class.java
                )
                i.data = Uri.parse(url)
                observedActivity.startActivity(i)
            }
            downloadCompleted = true
        }
    }

    companion object {
        /**
         * Saved-state key under which onSaveInstanceState stores the notice and onCreate and
         * onActivityCreated read it back.
         */
        private const val NOTICE_SELECTED = "navigated_notice"
    }
}
