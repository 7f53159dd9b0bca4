/*
 * Shows one coaching step inside the course detail activity as Compose UI, where the learner can
 * attach, view and submit media and leave comments. CoachingStepFragment takes the step from its
 * navigation arguments and registers it with a CoachingStepsViewModel scoped to the parent
 * fragment. It then feeds that model's LiveData, plus the activity-scoped course model, into
 * DisplayStepFragmentData. A mediaOpened flag, pushed up from the composable on every composition,
 * decides what back and toolbar navigation do: close the full-screen media, or log an exit event
 * and pop the back stack. When coaching is enabled, the fragment loads the step's stored data and
 * completes the step once that data reports approval.
 */
package com.dalnotix.android.axis.learning.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStepsViewModel
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DisplayFullImage
import com.dalnotix.android.axis.learning.coachingAndFeedback.views.DisplayVideo
import com.dalnotix.android.axis.learning.fragments.views.AttachMediaView
import com.dalnotix.android.axis.learning.fragments.views.DisplayStepHeaderView
import com.dalnotix.android.axis.learning.fragments.views.HandleUGCNetWorkState
import com.dalnotix.android.axis.learning.fragments.views.utils.HandleMedia
import com.dalnotix.android.axis.learning.fragments.views.utils.MediaType
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.fragments.views.utils.completeStep
import com.dalnotix.android.axis.learning.fragments.views.utils.getMediaType
import com.dalnotix.android.axis.learning.fragments.views.utils.getStepCount
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.connectivityState
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import theme.AppTheme

class CoachingStepFragment : Fragment() {
    /**
     * Activity-scoped model shared with the host CourseDetailActivity; it supplies the selected
     * course assignment, the assignee id used for uploads, and the completeStep call.
     */
    val model: CourseDetailViewModel by activityViewModels()
    /**
     * Owned by the parent fragment rather than this one, so its state outlives this fragment's
     * instance; requireParentFragment throws if the fragment is not nested in a parent.
     */
    val coachingStepsViewModel: CoachingStepsViewModel by viewModels({requireParentFragment()},
        factoryProducer = { CoachingStepsViewModel.Factory }
    )
    val args: CoachingStepFragmentArgs by navArgs()
    /**
     * True while the composable is showing full-screen media; kept current through
     * setCoachingMediaOpened, which DisplayStepFragmentData calls on each composition.
     */
    private var mediaOpened: Boolean = false

    /**
     * Registers a callback bound to the view lifecycle, so it is removed when the view is
     * destroyed; being enabled, it intercepts every back press while the view exists. The logic
     * matches handleNavigationClick, except that the toolbar listener is not reset.
     */
    private fun handleBackPress() {
        val onBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (mediaOpened) {
                        // DisplayStepFragmentData observes this flag, hides the media, and then
                        // passes false back through setCoachingMediaClosed, so a later close can
                        // fire again.
                        coachingStepsViewModel.coachingMediaClosed.value = true
                        mediaOpened = false
                    }else {
                        (requireActivity() as CourseDetailActivity).logAnalyticsCourseEvents(
                            EventTypes.STEP_DETAILS_EVENT,
                            StepDetailsEvents.EXIT_STEP.lookupKey,
                            coachingStep.title,
                            (requireActivity() as CourseDetailActivity).getStepCount(
                                coachingStep
                            ).toString()
                        )
                        // The callback consumes the back event, so leaving the screen has to be
                        // done explicitly here.
                        findNavController().popBackStack()
                    }
                }
            }
        )
    }

    /**
     * Invoked by the toolbar navigation listener added in onCreateView: the first press closes
     * open media, a press with no media open leaves the step.
     */
    internal fun handleNavigationClick() {
        if (mediaOpened) {
            coachingStepsViewModel.coachingMediaClosed.value = true
            mediaOpened = false
        } else {
            (requireActivity() as CourseDetailActivity).logAnalyticsCourseEvents(
                EventTypes.STEP_DETAILS_EVENT,
                StepDetailsEvents.EXIT_STEP.lookupKey,
                coachingStep.title,
                (requireActivity() as CourseDetailActivity).getStepCount(coachingStep).toString()
            )
            findNavController().popBackStack()
            (activity as CourseDetailActivity?)?.resetToolbarNavigationListener()
        }
    }

    fun setCoachingMediaOpened(value: Boolean) {
        mediaOpened = value
    }

    /**
     * Assigned at the start of onCreateView; the back handlers and onViewCreated read it
     * afterwards, and reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var coachingStep: CourseAssignmentStep

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        coachingStep = args.coachingStep
        // Tells the shared view model which step is current before any of its LiveData is
        // observed.
        coachingStepsViewModel.setCurrentStepId(args.coachingStep.assignedCourseStepId)
        (activity as CourseDetailActivity?)?.addToolbarNavigationListener {
            handleNavigationClick()
        }
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the view detaches, which keeps it alive across transient detaches.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                val networkMonitor = DalnotixApplication.get(requireActivity()).networkMonitor
                val connectivityAppState =
                    rememberConnectivityAppState(networkMonitor = networkMonitor)
                // Makes the connectivity state available to every composable below, including the
                // network-state indicators.
                CompositionLocalProvider(
                    connectivityState provides connectivityAppState // `connectivityAppState` represents the current state of network connectivity provided by [rememberConnectivityAppState].
                ) {
                    AppTheme {
                        val coachingMediaClosed by coachingStepsViewModel.coachingMediaClosed.observeAsState()
                        val stepStatus by coachingStepsViewModel.stepStatus.observeAsState()
                        val courseAssignment by model.selectedCourseAssignment.observeAsState()
                        // Kept as a State object rather than a delegate; its value, a (MediaType,
                        // Uri) pair or null, is read where it is passed down.
                        val mediaData = coachingStepsViewModel.currentMediaAdded.observeAsState()
                        val mediaUploadState by coachingStepsViewModel.mediaUploadState.observeAsState()
                        val mediaRelatedDataStatus by coachingStepsViewModel.mediaRelatedDataStatus.observeAsState()
                        val learnerComments by coachingStepsViewModel.learnerComments.observeAsState()
                        // Rebuilt on each recomposition; it bridges media picks and uploads from
                        // the UI to the view model.
                        val mediaHandler = object : HandleMedia {
                            override fun saveExternalMediaUri(media: Pair<Uri, MediaType>) {
                                // The pair arrives as (Uri, MediaType) but the view model stores
                                // (MediaType, Uri), so the order is swapped.
                                coachingStepsViewModel.addMedia(
                                    courseStepId = coachingStep.assignedCourseStepId,
                                    media = media.second to media.first
                                )
                            }

                            override suspend fun setError(filename: String) {
                                coachingStepsViewModel.setError(filename)
                            }

                            override fun submitMedia() {
                                // A new media is added so you have to submit media
                                coachingStepsViewModel.currentMediaAdded.value?.second?.let {
                                    // Keeps the MIME subtype, for example "video/mp4" becomes
                                    // "mp4"; it stays null when the resolver knows no type.
                                    val mimeType =
                                        requireContext().contentResolver.getType(it)?.substringAfter(
                                            "/"
                                        )
                                    coachingStepsViewModel.submitCoachingMedia(
                                        userId = model.courseAssignment.value?.assigneeId,
                                        assignedCourseStepId = coachingStep.assignedCourseStepId,
                                        mediaType = mimeType,
                                        currentMedia = coachingStepsViewModel.currentMediaAdded.value
                                    )
                                }
                            }
                        }
                        // Computed from the observed assignment, so it updates when the selected
                        // assignment changes.
                        val stepNumber = coachingStep.getStepCount(
                            courseAssignment = courseAssignment,
                            resources = resources
                        )
                        DisplayStepFragmentData(
                            mediaClosed = coachingMediaClosed,
                            stepStatus = stepStatus,
                            assignment = courseAssignment,
                            coachingStep = coachingStep,
                            uploadStatus = mediaUploadState,
                            fetchData = mediaRelatedDataStatus,
                            learnerComments = learnerComments?.get(
                                coachingStep.assignedCourseStepId
                            ),
                            stepCount = stepNumber,
                            setCoachingMediaClosed = coachingStepsViewModel::setCoachingMediaClosed,
                            learnerCommentsAdded = {
                                coachingStepsViewModel.addLearnerComments(
                                    it,
                                    coachingStep.assignedCourseStepId
                                )
                            },
                            attachedMedia = mediaData.value,
                            mediaHandler = mediaHandler,
                            setCoachingMediaOpened = { setCoachingMediaOpened(it) }
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs after onCreateView, so coachingStep is already set for the toolbar title and the screen
     * analytics event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as CourseDetailActivity?)?.updateToolBar(title = coachingStep.title)
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            eventType = EventTypes.STEP_DETAILS_EVENT,
            eventName = StepDetailsEvents.SCREEN_NAME.lookupKey
        )
        if (model.isCoachingEnabled()) {
            // Loads the stored coaching data for this step, which fills stepStatus and the
            // media-related fetch state.
            coachingStepsViewModel.getCoachingStepData(coachingStep.assignedCourseStepId)
            // Observe step status
            coachingStepsViewModel.stepStatus.observe(viewLifecycleOwner) { storedCoachingStepData->
                if (storedCoachingStepData?.status == StepStatus.APPROVED.value) {
                    // Completes only steps without a completion timestamp; a step that is already
                    // complete is left alone.
                    if (coachingStep.assigneeCompletionTimestamp == null) {
                        // Null initials values become empty strings and the map is copied into a
                        // HashMap; the ids are force-unwrapped, so a null id throws.
                        coachingStep.completeStep { courseId, stepId, initials ->
                            model.completeStep(courseId!!, stepId!!, HashMap(initials.mapValues { it.value.orEmpty() }))
                        }
                    }
                }
            }
        }
        // Done here, not in onCreateView, so the callback is registered against the view lifecycle
        // after the view exists.
        handleBackPress()
    }
}
/**
 * Draws the upload and fetch states one after the other; both are always rendered and handled by
 * HandleUGCNetWorkState.
 */
@Composable
private fun DisplayProgressState(uploadState: NetworkState?, fetchData: NetworkState?) {
    HandleUGCNetWorkState(uploadState)
    HandleUGCNetWorkState(fetchData)
}

/**
 * Renders the attach-media section only once fetchData is LOADED; while loading or failed, only
 * the progress indicators drawn by the caller appear.
 */
@Composable
private fun DisplayStepDetails(
    uploadStatus: NetworkState?,
    fetchData: NetworkState?,
    setShowMedia: (Boolean) -> Unit,
    learnerCommentsAdded: (String) -> Unit,
    learnerComments: String?,
    mediaHandler: HandleMedia,
    attachedMedia: Pair<MediaType, Uri>?,
    stepStatus: CoachingStep?
) {
    if (fetchData == NetworkState.LOADED) {
        AttachMediaView(
            attachedMedia,
            stepStatus,
            uploadStatus,
            mediaHandler,
            learnerCommentsAdded,
            learnerComments,
            setShowMedia
        )
    }
}

/**
 * Lays out optional full-screen media above a scrolling list with the step header and the
 * media/comment section, with progress indicators centered over both.
 */
@Composable
fun DisplayStepFragmentData(
    mediaClosed: Boolean? = true,
    stepStatus: CoachingStep?,
    assignment: CourseAssignment?,
    coachingStep: CourseAssignmentStep,
    uploadStatus: NetworkState?,
    fetchData: NetworkState?,
    learnerComments: String?,
    stepCount: String,
    setCoachingMediaClosed: (Boolean) -> Unit,
    learnerCommentsAdded: (String) -> Unit,
    attachedMedia: Pair<MediaType, Uri>?,
    mediaHandler: HandleMedia,
    setCoachingMediaOpened: (Boolean) -> Unit
) {
    // Local flag for the media viewer, flipped by AttachMediaView through setShowMedia.
    val (showMedia, setShowMedia) = remember { mutableStateOf(false) }
     val listState = rememberLazyListState()
    // A close request from the view model resets the local flag and is acknowledged right away, so
    // the same request is not applied twice.
    if (mediaClosed ==true) {
        setShowMedia(false)
        setCoachingMediaClosed(false)
    }

    // Reported on every composition so the fragment's back handling knows whether media is open.
    setCoachingMediaOpened(showMedia)

    val type = stepStatus?.getMediaType()
    // Prefer the assignment's own copy of this step when exactly one matches
     val matchedStep = assignment?.steps?.filter {
        // With no assignment, no match, or duplicate matches, singleOrNull gives null and the step
        // from the navigation arguments is used.
        it.assignedCourseStepId == coachingStep.assignedCourseStepId
    }?.singleOrNull() ?: coachingStep

    Box(
        contentAlignment = Alignment.Center
    ) {

        Column(
            modifier = Modifier.fillMaxWidth().background(Color.LightGray),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (showMedia) {
                // Freshly attached media wins over stored data; with nothing attached, the stored
                // storageUrl is parsed, and with neither, uri is null.
                val uri: Uri? = attachedMedia?.second ?: stepStatus?.storageUrl?.let { Uri.parse(it) }
                val mediaType = attachedMedia?.first ?: type
                // Video needs a resolved uri; photos pass both the attached uri and the stored
                // step so the image can come from either. Any other type shows nothing.
                if (mediaType == MediaType.VIDEO && uri != null) {
                    DisplayVideo(uri)
                } else if (mediaType == MediaType.PHOTOS) {
                    DisplayFullImage(attachedMedia?.second, stepStatus)
                }
            }

            // Weight 1 gives the list the height left over below any media viewer.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 8.dp),
                state = listState
            ) {
                // A single item holds both the header and the details, so they scroll as one
                // block.
                item {
                    DisplayStepHeaderView(
                        description = matchedStep.description,
                        estimatedTimeInMinutes = matchedStep.estimatedTimeInMinutes,
                        stepsCount = stepCount
                    )
                    DisplayStepDetails(
                        uploadStatus = uploadStatus,
                        fetchData = fetchData,
                        setShowMedia = setShowMedia,
                        learnerCommentsAdded = learnerCommentsAdded,
                        learnerComments = learnerComments,
                        mediaHandler = mediaHandler,
                        attachedMedia = attachedMedia,
                        stepStatus = stepStatus
                    )
                }
            }
        }
        // Placed after the Column, so the indicators draw on top and are centered by the Box.
        DisplayProgressState(uploadStatus, fetchData)
    }
}

@Composable
@Preview(showBackground = true)
fun DisplayStepFragmentDataPreview() {

    // Sample step for the preview; with a null assignment, matchedStep falls back to this step,
    // and with a null stepStatus, no media type is derived.
    val step = CourseAssignmentStep(
        title = "Title",
        assignedCourseStepId = "stepId",
        assignedCourseId = "courseId",
        type = "coachingAndFeedback",
        estimatedTimeInMinutes = 0,
        createdAt = 0,
        updatedAt = 0
    )
   // mediaClosed true exercises the reset path on first composition; fetchData LOADED makes the
   // attach-media section render, and every handler does nothing.
   DisplayStepFragmentData(
       mediaClosed = true,
       stepStatus = null,
       assignment = null,
       coachingStep = step,
       uploadStatus = NetworkState.LOADED,
       fetchData = NetworkState.LOADED,
       learnerComments = "Comments",
       stepCount = "2/4",
       setCoachingMediaClosed = {},
       learnerCommentsAdded = {},
       attachedMedia = null,
       mediaHandler = object : HandleMedia {
           override fun submitMedia() {
           }

           override suspend fun setError(filename: String) {
            }

           override fun saveExternalMediaUri(media: Pair<Uri, MediaType>) {
           }
       },
       setCoachingMediaOpened = {}
   )
}
