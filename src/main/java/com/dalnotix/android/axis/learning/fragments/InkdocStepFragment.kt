/*
 * Shows one course step whose content is an inkdoc link: it renders the step's description,
 * duration and completion controls, and opens the link either in TocActivity or in an embedded
 * Compose web view. onViewCreated builds the fragment-scoped step view model, then displayData,
 * addObservers and addClickHandlers wire LiveData to the views, so those three need
 * viewModelContract and inkDocStep assigned first. The scroll content and mWebViewCompose swap
 * visibility, and hideInkdocWebView in the step view model decides whether the Compose content
 * draws at all. Back presses and the toolbar navigation icon both go through closeWebView, which
 * clears a selected exhibit before it hides the web view. Gating results are fetched when the view
 * opens and when the web view closes, and set when scroll tracking allows.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LinkActivity
import com.dalnotix.android.TocActivity
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.fragments.views.DisplayLinkInkdoc
import com.dalnotix.android.axis.learning.fragments.views.utils.getPublishedStepId
import com.dalnotix.android.axis.learning.fragments.views.utils.shouldTrackPercentage
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.home.getInkdocLinkUrlData
import com.dalnotix.android.home.isPageInkdoc
import com.dalnotix.android.library.LibraryException
import com.dalnotix.android.utils.HtmlTextUtils
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.UriUtils
import com.dalnotix.api.CourseAssignmentStep
import app.databinding.FragmentInkdocStepBinding
import com.dalnotix.android.utils.DeviceUtils
import theme.AppTheme

/**
 * Fragment display text and exhibit link
 */
class InkdocStepFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentInkdocStepBinding? = null
    internal val binding: FragmentInkdocStepBinding
        get() = _binding!!

    /**
     * Built in onViewCreated from the activity model's selectedCourseAssignment, read with !!, so
     * that assignment must already be set when this view is created.
     */
    private var factory: CourseDetailViewModelProviderFactory? = null
    /**
     * A CourseDetailViewModel scoped to this fragment through ViewModelProvider(this), separate
     * from the activity-scoped model below.
     */
    private lateinit var viewModelContract: StepViewModelContract

    private val model: CourseDetailViewModel by activityViewModels()

    /**
     * Receives the step's inkdoc bundleHistoryId as its default args; the !! means creating this
     * view model throws when the step has no inkdoc.
     */
    private val tocModel: InkdocTocViewModel by viewModels(
        extrasProducer = {
            MutableCreationExtras(defaultViewModelCreationExtras).apply {
                set(
                    DEFAULT_ARGS_KEY,
                    bundleOf("bundleHistoryId" to args.inkDocStep.inkDoc!!.bundleHistoryId)
                )
            }
        },
        factoryProducer = { // Get the Factory from the companion object
            InkdocTocViewModel.Factory
        }
    )

    val args: InkdocStepFragmentArgs by navArgs()

    internal lateinit var inkDocStep: CourseAssignmentStep

    /**
     * True while the web content shows a custom view; closeWebView ignores close requests while it
     * is set.
     */
    private var customViewDisplayed = false

    private fun addClickHandlers() {
        // Sends an empty data map; the outcome arrives through the stepCompletionState observer in
        // addObservers.
        binding.mMarkCompleteButtonLayout.button.setOnClickListener {
            val data = hashMapOf<String, String>()
            viewModelContract.completeStep(
                inkDocStep.assignedCourseId,
                inkDocStep.assignedCourseStepId,
                data
            )
        }

        // Registered with viewLifecycleOwner so it is removed with the view, and enabled from the
        // start, so it takes every back press while this view exists.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // A visible web view is closed first, which may only clear a selected exhibit;
                    // otherwise the exit is logged and navigation goes up.
                    if (binding.mWebViewCompose.isVisible) {
                        closeWebView()
                    } else {
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                            EventTypes.STEP_DETAILS_EVENT,
                            StepDetailsEvents.EXIT_STEP.lookupKey,
                            inkDocStep.title,
                            (activity as CourseDetailActivity?)?.getStepCount(inkDocStep).toString()
                        )
                        findNavController().navigateUp()
                    }
                }
            }
        )

        binding.mLinkLayout.linkOpenButton.setOnClickListener {
            (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                eventType = EventTypes.STEP_DETAILS_EVENT,
                eventName = StepDetailsEvents.OPEN_BUTTON.lookupKey
            )
            // The value is read at click time: non-empty exhibit image maps open TocActivity,
            // otherwise a non-null url opens the embedded web view, otherwise the click does
            // nothing after logging.
            if (!tocModel.exhibitImageMapsLiveData.value.isNullOrEmpty()) {
                // AR Inkdoc
                inkDocStep.inkDoc?.let { inkdoc ->
                    navigateToTocActivity(inkdoc.bundleHistoryId, inkdoc.exhibitId)
                }
            } else {
                // Non AR Inkdoc
                if (inkDocStep.inkDoc?.url != null) {
                    loadWebView()
                }
            }
        }

        // Keeps the toolbar icon in step with closeWebView: cancel when no exhibit is selected
        // (closing leaves the web view), back arrow when one is selected (closing only returns
        // from the exhibit).
        viewModelContract.selectedExhibitId.observe(viewLifecycleOwner) { selectedExhibitId ->
            if (binding.mWebViewCompose.isVisible) {
                (activity as CourseDetailActivity?)?.updateToolbarForWebView(
                    inkDocStep.title,
                    if (selectedExhibitId == null) R.drawable.ic_cancel_softblack else R.drawable.ic_arrow_back_black
                )
            }
        }
    }

    private fun loadWebView() {
        // Un-hides the Compose content before showing its container, and routes the toolbar
        // navigation icon to closeWebView.
        viewModelContract.shouldHideInkdocWebView(false)
        (activity as CourseDetailActivity?)?.updateToolbarForWebView(
            inkDocStep.title,
            R.drawable.ic_cancel_softblack
        )
        (activity as CourseDetailActivity?)?.addToolbarNavigationListener {
            closeWebView()
        }
        binding.mScrollView.visibility = View.GONE
        binding.mWebViewCompose.visibility = View.VISIBLE
    }

    /**
     * Closes the web view, or clears the selected exhibit if one is shown
     */
    internal fun closeWebView() {
        // While a custom view is shown, close requests are ignored.
        if (!customViewDisplayed) {
            if (viewModelContract.selectedExhibitId.value == null) {
                // Refreshes the gating result, for steps not yet completed, before returning to
                // the step details.
                getGatingResult()
                viewModelContract.shouldHideInkdocWebView(true)
                // Uses the nullable binding, so a call after the view is destroyed skips the view
                // updates instead of throwing.
                _binding?.apply {
                    mWebViewCompose.visibility = View.GONE
                    mProgressBar.visibility = View.GONE
                    mScrollView.visibility = View.VISIBLE
                }
                (activity as CourseDetailActivity?)?.updateToolBar(
                    title = inkDocStep.title
                )
                (activity as CourseDetailActivity?)?.resetToolbarNavigationListener()
            } else {
                // Only clears the exhibit; the web view stays open and the selectedExhibitId
                // observer switches the icon back to cancel.
                viewModelContract.setSelectedExhibitId(null)
            }
        }
    }

    /**
     * Passes the bundle history id and the optional exhibit id as extras; only LibraryException is
     * caught, and it is logged.
     */
    private fun navigateToTocActivity(bundleHistoryId: String, exhibitId: String?) {
        try {
            activity?.let { hostActivity ->
                val intent = Intent(hostActivity, TocActivity::class.java).apply {
                    // activity data needed in TocActivity
                    putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId)
                    putExtra("exhibitId", exhibitId)
                }
                startActivity(intent)
            }
        } catch (e: LibraryException) {
            LogUtils.logError(TAG, e.message ?: "Invalid link for AR Inkdoc")
        }
    }

    private fun addObservers() {
        // LOADING shows the progress bar; LOADED logs, updates the activity's back navigation
        // state and navigates up; any other value, null included, is treated as a failed call and
        // shows a toast.
        viewModelContract.stepCompletionState.observe(
            viewLifecycleOwner
        ) { status ->
            if (status == NetworkState.LOADING) {
                binding.mProgressBar.visibility = View.VISIBLE
            } else if (status == NetworkState.LOADED) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.STEP_DETAILS_EVENT,
                    StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                )
                binding.mProgressBar.visibility = View.GONE
                (activity as CourseDetailActivity?)?.updateToolBar(
                    title = inkDocStep.title
                )
                model.updateBackNavigationState(args.inkDocStep)
                findNavController().navigateUp()
            } else { // mark complete api call fails
                binding.mProgressBar.visibility = View.GONE
                Toast.makeText(
                    context,
                    resources.getString(R.string.common_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Mirrors each updated assignment into the activity-scoped model so other screens sharing
        // it see the change.
        viewModelContract.courseAssignment.observe(
            viewLifecycleOwner
        ) { courseAssignment ->
            model.selectedCourseAssignment.value = courseAssignment
        }

        // The !! throws if a null connectivity value is posted; the same value gates the open-link
        // button.
        model.internetConnection.observe(
            viewLifecycleOwner
        ) { isNetworkAvailable ->
            viewModelContract.updateInternetState(isNetworkAvailable!!)
            binding.mLinkLayout.linkOpenButton.enableButton(isNetworkAvailable)
        }

        // AR data is requested only once organisation settings arrive; null settings are skipped.
        tocModel.orgDataLiveData.observe(viewLifecycleOwner) { serverSettings ->
            serverSettings?.let {
                val bundleHistoryId = inkDocStep.inkDoc!!.bundleHistoryId

                tocModel.maybeFetchARData(bundleHistoryId, it)
            }
        }

        // A non-null AR result shows the link layout, even if displayData hid it for an empty url.
        tocModel.inkdocARData.observe(viewLifecycleOwner) { exhibitImageMaps ->
            exhibitImageMaps?.let {
                binding.mLinkLayout.root.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Utility function to disable mark complete button and show step completion badge instead
     */
    private fun disableMarkCompleteButton() {
        binding.mStepCompletedBadge.root.visibility = View.VISIBLE
        binding.mMarkCompleteButtonLayout.root.visibility = View.GONE
    }

    /**
     * Displays data on UI
     */
    private fun displayData() {
        val stepTitlePart = binding.mStepTitlePart
        val stepDescription = stepTitlePart.description
        val durationView = stepTitlePart.duration
        // Throws if the step has no description.
        HtmlTextUtils.setHtmlText(stepDescription, inkDocStep.description!!)
        // toInt truncates any fractional minutes before conversion.
        val durationInMinutes = inkDocStep.estimatedTimeInMinutes.toInt()
        val courseDetailsUtils = CourseDetailsUtils()
        val time = courseDetailsUtils.convertMinutesToHours(durationInMinutes)
        durationView.setCustomView(true, time, R.plurals.steps_durationInHours, R.plurals.steps_durationInMinutesFull)
        stepTitlePart.stepsCount.text = (activity as CourseDetailActivity?)?.getStepCount(
            inkDocStep
        )
        // A completion timestamp takes precedence and shows the badge; the enabled value only
        // affects the button for uncompleted steps. The timestamp comes from the navigation args
        // and is not refreshed here.
        viewModelContract.inkdocMarkCompleteButtonEnabled().observe(viewLifecycleOwner) { enabled ->
            if (inkDocStep.assigneeCompletionTimestamp != null) {
                disableMarkCompleteButton()
            } else {
                binding.mMarkCompleteButtonLayout.root.visibility = View.VISIBLE
                binding.mStepCompletedBadge.root.visibility = View.GONE

                binding.mMarkCompleteButtonLayout.button.enableButton(enabled!!)
            }
        }
        // Hides the link for a null or empty url; the AR data observer may show it again.
        if (inkDocStep.inkDoc?.url.isNullOrEmpty()) {
            binding.mLinkLayout.root.visibility = View.GONE
        }
    }

    private fun getGatingResult() {
        // Steps with a completion timestamp skip the request; the step id is converted with
        // getPublishedStepId first.
        if (inkDocStep.assigneeCompletionTimestamp == null) {
            viewModelContract.getGatedResult(
                inkDocStep.assignedCourseId,
                getPublishedStepId(
                    inkDocStep.assignedCourseStepId
                )
            )
        }
    }

    private fun getSelectedExhibitUrl(exhibitId: String): String {
        return viewModelContract.getExhibitUrl(exhibitId, inkDocStep.inkDoc!!.bundleHistoryId)
    }

    // Opens a page link inside the app when its book is in the library, any other link externally
    private val viewExternalLink: (String) -> Unit = { url ->
        val uri = url.toUri()
        if (UriUtils.isPageUri(tocModel.slug, uri)) {
            // The third path segment is taken as the bundle history id, so for a path /a/b/c it is
            // c.
            val bundleHistoryId = uri.pathSegments[2]
            if (tocModel.inkdocExistsInLibrary(bundleHistoryId!!)) {
                val intent = Intent(requireActivity(), LinkActivity::class.java).apply {
                    putExtra("com.dalnotix.android.DISPLAY_URL", uri.toString())
                }
                requireActivity().startActivity(intent)
            } else {
                Toast.makeText(
                    requireContext(),
                    resources.getString(R.string.unavailable_book),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // Non-page links go to any app handling ACTION_VIEW; when none exists the failure is
            // only logged.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                requireActivity().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.logDebug(TAG, "No Intent available to handle action")
            }
        }
    }

    private fun onShowCustomView(showCustomView: Boolean) {
        // Records the state for closeWebView, then passes the inverse to setVideoOrientation and
        // the same flag to the toolbar and system UI handlers.
        customViewDisplayed = showCustomView
        (requireActivity() as CourseDetailActivity).setVideoOrientation(!showCustomView)
        (requireActivity() as CourseDetailActivity).updateToolbarVisibility(showCustomView)
        (requireActivity() as CourseDetailActivity).handleSystemUI(showCustomView)
    }

    private fun onWebViewScrolled(
        percentage: Int,
        pageProgressFlagEnable: Boolean,
        isPageInkdoc: Boolean
    ) {
        // shouldTrackPercentage combines the feature flag, the scroll percentage, completion, the
        // current gated result and whether it was already updated; only then, and only for a page
        // inkdoc, is the gated result set.
        if (shouldTrackPercentage(
                pageProgressFlagEnable,
                percentage,
                inkDocStep.assigneeCompletionTimestamp,
                inkDocStep.gatedStepCompletion?.gatedResult,
                viewModelContract.inkdocGatedResultUpdated()
            )
        ) {
            if (isPageInkdoc) {
                viewModelContract.setGatedResult(
                    inkDocStep.assignedCourseId,
                    getPublishedStepId(
                        inkDocStep.assignedCourseStepId
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInkdocStepBinding.inflate(inflater, container, false)

        binding.mWebViewCompose.apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, matching the
            // binding's lifetime.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val scrollState = rememberScrollState()
                val isPhone = DeviceUtils.isPhone()
                val isOnline =
                    rememberConnectivityAppState(networkMonitor = DalnotixApplication.get(context).networkMonitor).isOnline()
                val deviceConnected by isOnline.collectAsStateWithLifecycle()

                // viewModelContract is lateinit and assigned in onViewCreated; this content relies
                // on composing after that assignment.
                val selectedExhibit = viewModelContract.selectedExhibitId.observeAsState(null)
                // Parses the inkdoc url's path segments into link data whose chapterId and
                // exhibitId drive the lookups below; null when the step has no url.
                val inkdocUrlData = inkDocStep.inkDoc?.url?.toUri()?.pathSegments?.getInkdocLinkUrlData()
                val inkdocData =
                    tocModel.getMyCoursesInkdocStepViewData(inkdocUrlData?.chapterId)
                        .observeAsState()

                // Falls back to an empty id when the step has no inkdoc.
                val isInkdocAvailable = tocModel.inkdocExistsInLibrary(
                    inkDocStep.inkDoc?.bundleHistoryId ?: ""
                )
                val hideView = viewModelContract.hideInkdocWebView.observeAsState(false)

                val pageProgressFlagEnable by model.pageProgressFlagEnabled.observeAsState(false)
                val isPageInkdoc =
                    isPageInkdoc(selectedExhibit.value, inkdocUrlData?.exhibitId)
                // Pushes the derived page flag into the step view model on every recomposition.
                viewModelContract.isPageInkdoc(isPageInkdoc)

                AppTheme {
                    Surface(modifier = Modifier.fillMaxWidth()) {
                        // loadWebView sets the hide flag false and closeWebView sets it true;
                        // while true nothing is drawn.
                        if (hideView.value.not()) {
                            DisplayLinkInkdoc(
                                isPhone = isPhone,
                                data = inkdocUrlData,
                                inkdocData = inkdocData.value,
                                inkdocUrl = inkDocStep.inkDoc?.url!!,
                                getCookieForUrl = tocModel::cookieForUrl,
                                scrollState = scrollState,
                                deviceConnected = deviceConnected,
                                modifier = Modifier,
                                setSelectedExhibitId = viewModelContract::setSelectedExhibitId,
                                selectedExhibitId = selectedExhibit.value,
                                getExhibitUrl = ::getSelectedExhibitUrl,
                                viewExternalLink = viewExternalLink,
                                inkdocExists = isInkdocAvailable,
                                onWebViewScrolled = { percentage ->
                                    onWebViewScrolled(
                                        percentage,
                                        pageProgressFlagEnable,
                                        isPageInkdoc
                                    )
                                },
                                onShowCustomView = ::onShowCustomView
                            )
                        }
                    }
                }
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held; the binding getter throws
        // after this.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inkDocStep = args.inkDocStep
        // Requires the activity model to already hold a selected course assignment, and the
        // learning repository from the service locator.
        factory = CourseDetailViewModelProviderFactory(
            model.selectedCourseAssignment.value!!,
            ServiceLocator.instance(requireContext())
                .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository,
            orgFeaturesLiveData = OrgFeaturesLiveData.get(requireActivity().applicationContext)
        )
        viewModelContract = ViewModelProvider(
            this,
            factory!!
        )[CourseDetailViewModel::class.java]

        // Refreshes the table of contents so tocModel's library data is current for the link
        // checks.
        tocModel.refreshToc()

        getGatingResult()

        (activity as CourseDetailActivity?)?.updateToolBar(
            title = inkDocStep.title
        )
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            eventType = EventTypes.STEP_DETAILS_EVENT,
            eventName = StepDetailsEvents.SCREEN_NAME.lookupKey
        )
        // Seeds the gated result from the step before displayData and the observers start reading
        // view model state.
        viewModelContract.initializeGatedResult(inkDocStep.gatedStepCompletion)
        // These three run last because each uses viewModelContract, inkDocStep and
        // viewLifecycleOwner set up above.
        displayData()
        addObservers()
        addClickHandlers()
    }

    companion object {
        const val dalnotixContent = "jwtToken"
        const val TAG = "InkdocStepFragment"
    }
}
