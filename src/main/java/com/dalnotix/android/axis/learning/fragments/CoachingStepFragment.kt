package com.dalnotix.android.axis.learning.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.connectivityState
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStepsViewModel
import com.dalnotix.android.axis.learning.fragments.views.utils.HandleMedia
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.fragments.views.utils.completeStep
import com.dalnotix.android.axis.learning.fragments.views.utils.getStepCount
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.api.CourseAssignmentStep
import theme.AppTheme

class CoachingStepFragment : Fragment() {
    val model: CourseDetailViewModel by activityViewModels()
    /**
     * The view model is scoped to the parent fragment, so its state is shared with that parent and
     * outlives this fragment. requireParentFragment throws if this fragment has no parent.
     */
    val coachingStepsViewModel: CoachingStepsViewModel by viewModels({requireParentFragment()},
        factoryProducer = { CoachingStepsViewModel.factory }
    )
    val args: CoachingStepFragmentArgs by navArgs()
    private var mediaOpened: Boolean = false

    private fun handleBackPress() {
        val onBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        // Because the callback is tied to the view lifecycle, it is removed when the view is
        // destroyed and registered again on the next onViewCreated.
        onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // When media is open, back only closes the media and clears the flag. A second
                    // press then leaves the step.
                    if (mediaOpened) {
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
                        findNavController().popBackStack()
                    }
                }
            }
        )
    }

    internal fun handleNavigationClick() {
        // This mirrors the back-press handling: close open media first, and log the exit and pop
        // only when no media is open.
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

    private lateinit var coachingStep: CourseAssignmentStep

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // coachingStep must be set here, before onViewCreated and the callbacks read it. Reading
        // the lateinit property earlier throws.
        coachingStep = args.coachingStep
        coachingStepsViewModel.setCurrentStepId(args.coachingStep.assignedCourseStepId)
        (activity as CourseDetailActivity?)?.addToolbarNavigationListener {
            handleNavigationClick()
        }
        return ComposeView(requireContext()).apply {
            // The composition is disposed with the fragment's view lifecycle, so it does not
            // outlive the view it belongs to.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                val networkMonitor = DalnotixApplication.get(requireActivity()).networkMonitor
                val connectivityAppState =
                    rememberConnectivityAppState(networkMonitor = networkMonitor)
                // This exposes the network state to every composable below through
                // connectivityState.
                CompositionLocalProvider(
                    connectivityState provides connectivityAppState // `connectivityAppState` represents the current state of network connectivity provided by [rememberConnectivityAppState].
                ) {
                    AppTheme {
                        val coachingMediaClosed by coachingStepsViewModel.coachingMediaClosed.observeAsState()
                        val stepStatus by coachingStepsViewModel.stepStatus.observeAsState()
                        val courseAssignment by model.selectedCourseAssignment.observeAsState()
                        val mediaData = coachingStepsViewModel.currentMediaAdded.observeAsState()
                        val mediaUploadState by coachingStepsViewModel.mediaUploadState.observeAsState()
                        val mediaRelatedDataStatus by coachingStepsViewModel.mediaRelatedDataStatus.observeAsState()
                        val learnerComments by coachingStepsViewModel.learnerComments.observeAsState()
                        val mediaHandler = object : HandleMedia {
                            override fun saveExternalMediaUri(media: Pair<String, Uri?>) {
                                coachingStepsViewModel.addMedia(
                                    stepId = coachingStep.assignedCourseStepId,
                                    pickedMedia = media
                                )
                            }

                            override suspend fun setError(filename: String) {
                                coachingStepsViewModel.setError(filename)
                            }

                            override fun submitMedia() {
                                // A new media is added so you have to submit media
                                coachingStepsViewModel.currentMediaAdded.value?.second?.let {
                                    // For a type of "image/jpeg" this gives "jpeg". It is null
                                    // when the resolver reports no type, and the whole type when
                                    // it has no "/".
                                    val mimeType =
                                        requireContext().contentResolver.getType(it)?.substringAfter(
                                            "/"
                                        )
                                    coachingStepsViewModel.submitCoachingMedia(
                                        assigneeId = model.courseAssignment.value?.assigneeId,
                                        assignedCourseStepId = coachingStep.assignedCourseStepId,
                                        fileExtension = mimeType,
                                        pickedMedia = coachingStepsViewModel.currentMediaAdded.value
                                    )
                                }
                            }
                        }
                        val stepNumber = getStepCount(
                            step = coachingStep,
                            courseAssignment = courseAssignment,
                            resources = resources
                        )
                        DisplayStepFragmentData(
                            coachingMediaClosed = coachingMediaClosed,
                            stepStatus = stepStatus,
                            courseAssignment = courseAssignment,
                            coachingStep = coachingStep,
                            mediaUploadState = mediaUploadState,
                            mediaRelatedDataStatus = mediaRelatedDataStatus,
                            learnerComments = learnerComments?.get(
                                coachingStep.assignedCourseStepId
                            ),
                            stepNumber = stepNumber,
                            closeCoachingMedia = coachingStepsViewModel::setCoachingMediaClosed,
                            onCoachingLearnerCommentsUpdated = {
                                coachingStepsViewModel.addLearnerComments(
                                    it,
                                    coachingStep.assignedCourseStepId
                                )
                            },
                            mediaData = mediaData.value,
                            mediaHandler = mediaHandler,
                            setMediaOpened = { setCoachingMediaOpened(it) }
                        )
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as CourseDetailActivity?)?.updateToolBar(title = coachingStep.title)
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            eventType = EventTypes.STEP_DETAILS_EVENT,
            eventLookupName = StepDetailsEvents.SCREEN_NAME.lookupKey
        )
        // Step data is fetched and the status observed only when coaching is enabled. Otherwise
        // the step is never auto-completed here.
        if (model.isCoachingEnabled) {
            coachingStepsViewModel.getCoachingStepData(coachingStep.assignedCourseStepId)
            // Observe step status
            coachingStepsViewModel.stepStatus.observe(viewLifecycleOwner) { storedCoachingStepData->
                if (storedCoachingStepData?.status == StepStatus.APPROVED.value) {
                    // Skip steps that already have a completion timestamp. The observer fires
                    // again each time the view is recreated, so without this check an approved
                    // step could be completed more than once.
                    if (coachingStep.assigneeCompletionTimestamp == null) {
                        coachingStep.completeStep(onCompleteStep = model::completeStep)
                    }
                }
            }
        }
        handleBackPress()
    }
}
