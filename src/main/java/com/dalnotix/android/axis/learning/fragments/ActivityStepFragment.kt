/*
 * Shows one course assignment step as a Compose screen inside a Fragment. The step comes from nav
 * args, and the course assignment from the activity-scoped CourseDetailViewModel. onCreateView
 * builds a second, fragment-scoped CourseDetailViewModel through a factory seeded with the current
 * assignment. It copies every assignment that model emits back into the activity-scoped one,
 * registers a back handler and returns a ComposeView. Composition picks the freshest copy of the
 * step, renders header, sign-off content and a completion button, and overlays a loading view.
 * Initials entered for trainer sign-off go to the fragment-scoped contract, whose initials
 * LiveData flows back into the completion button.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LocalConnectivityAppState
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkMonitor
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.fragments.views.DisplayDataForRemoteSignOff
import com.dalnotix.android.axis.learning.fragments.views.DisplayTrainerSignOffEnabledView
import com.dalnotix.android.axis.learning.fragments.views.DisplayStepHeaderView
import com.dalnotix.android.axis.learning.fragments.views.HandleLoadingView
import com.dalnotix.android.axis.learning.fragments.views.StepCompletionButton
import com.dalnotix.android.axis.learning.fragments.views.utils.InitialsEntered
import com.dalnotix.android.axis.learning.fragments.views.utils.LogStepAnalyticsEvent
import com.dalnotix.android.axis.learning.fragments.views.utils.getStepCount
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.android.utils.OrgUtils
import app.firebase.FirebaseManager

/**
 * This class is used to display a course Assignment Step.
 *
 * @property model Instance of CourseDetailViewModel from activityViewModels scoped to Activity level.
 * @property args Fragment nav args.
 */
class ActivityStepFragment : Fragment() {

    val model: CourseDetailViewModel by activityViewModels()
    val args by navArgs<ActivityStepFragmentArgs>()
    /**
     * Assigned from nav args in onCreateView before anything reads it. It is also the fallback
     * when the selected assignment has no single matching step.
     */
    private lateinit var activityStep: CourseAssignmentStep
    /**
     * Read once in onCreateView, so a changed org setting only applies when the view is recreated.
     * It chooses the sign-off view and is also passed to the completion button and the loading
     * view.
     */
    private var remoteSignOffEnabled: Boolean = false
    /**
     * Fragment-scoped instance, separate from model. It receives initials and completeStep calls,
     * and it must be assigned before setContent because composition reads it.
     */
    private lateinit var viewModelContract: StepViewModelContract
    /**
     * Rebuilt on every onCreateView with the assignment current at that moment. ViewModelProvider
     * reuses an existing fragment-scoped instance, so the factory only matters when none exists
     * yet.
     */
    private var factory: CourseDetailViewModelProviderFactory? = null

    /**
     * Drawn last inside the Box, so it sits above the step content. markCompleteAnalyticsEvent is
     * a getter, so each composition passes a new logger object.
     */
    @Composable
    private fun DisplayProgressState(
        step: CourseAssignmentStep,
    ) {
        HandleLoadingView(
            model = viewModelContract,
            courseDetailViewModel = model,
            step = step,
            remoteSignOffEnabled = remoteSignOffEnabled,
            logStepAnalyticsEvent = markCompleteAnalyticsEvent
        )
    }

    @Composable
    fun DisplayStepDetails(
        step: CourseAssignmentStep
    ) {
        // Remote sign-off shows read-only remote data; otherwise the trainer sign-off view
        // collects initials.
        if (remoteSignOffEnabled) {
            DisplayDataForRemoteSignOff(
                step = step
            )
        } else {
            DisplayTrainerSignOffEnabledView(
                step = step,
                initialsEntered = object : InitialsEntered {
                    // Forwards to the contract, whose initials LiveData is observed in setContent.
                    // A new value therefore recomposes DisplayStepFragmentData with it.
                    override fun addedInitials(initials: String) {
                        viewModelContract.addedInitials(initials)
                    }
                }
            )
        }
    }

    @Composable
    fun DisplayStepFragmentData(initials:String?= null) {
        // Only a Compact width class counts as a phone for the completion button's layout.
        val windowSizeClass: WindowSize = requireActivity().rememberWindowSizeClass()
        val isCompact = windowSizeClass == WindowSize.Compact
        val listState = rememberLazyListState()

        //Main Box Layout
        Box(
            contentAlignment = Alignment.Center,
        ) {
            //Select the course assignment step matching the current activity step.
            val courseAssignment by model.selectedCourseAssignment.observeAsState()
            // The nav-arg step can be stale after completion, so the step is looked up again in
            // the observed assignment.
            val steps = courseAssignment?.steps
            val stepList =
                steps?.filter { it.assignedCourseStepId == activityStep.assignedCourseStepId }
            // Example: if the assignment holds steps with ids A, B and C and activityStep has id
            // B, the filter yields [B] and that refreshed B is shown. A null assignment, no match,
            // or two steps sharing B all fall back to activityStep.
            val step = if (stepList?.size == 1) stepList.first() else activityStep

            //Details View Layout
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
            ) {
                // weight(1f) gives the list the height left after the completion button, which
                // keeps the button on screen below the scrollable content.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = 8.dp),
                    state = listState
                ) {
                    // Header and sign-off details form one lazy item, so they scroll as a single
                    // block. The completion callback below converts null initials to empty strings
                    // and copies them into a HashMap for completeStep.
                    item {
                        //Display Header Section For The Step Detail View
                        DisplayStepHeaderView(
                            description = step.description,
                            estimatedTimeInMinutes = step.estimatedTimeInMinutes,
                            stepsCount = step.getStepCount(
                                courseAssignment = courseAssignment,
                                resources = resources
                            )
                        )
                        //Display content for remote or trainer sign-off.
                        DisplayStepDetails(step = step)
                    }
                }
                //Display Completion Button
                StepCompletionButton(
                    step = step,
                    remoteSignOffEnabled = remoteSignOffEnabled,
                    isPhone = isCompact,
                    initials = initials,
                    completeStep = { courseId, stepId, trainerInitials ->
                        viewModelContract.completeStep(courseId!!, stepId!!, HashMap(trainerInitials.mapValues { it.value.orEmpty() }))
                    }
                )
            }
            //Display progress bar
            DisplayProgressState(step = step)
        }
    }

    /**
     * A getter, so every access builds a new object. Whatever arguments it receives, each call
     * logs the MARK_COMPLETE_BUTTON key under STEP_DETAILS_EVENT through the host
     * CourseDetailActivity.
     */
    private val markCompleteAnalyticsEvent: LogStepAnalyticsEvent
        get() = object : LogStepAnalyticsEvent {
            override fun logEvent(eventType: EventTypes, eventName: String) {
                (requireActivity() as CourseDetailActivity).logAnalyticsCourseEvents(
                    eventType = EventTypes.STEP_DETAILS_EVENT,
                    eventName = StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                )
            }
        }

    /**
     * Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed. Created
     * enabled, it takes every back press while the view lives and logs the exit with the step
     * title and its step count. The cast requires the host to be a CourseDetailActivity.
     */
    private fun handleBackPress() {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    (requireActivity() as CourseDetailActivity).logAnalyticsCourseEvents(
                        EventTypes.STEP_DETAILS_EVENT,
                        StepDetailsEvents.EXIT_STEP.lookupKey,
                        activityStep.title,
                        (requireActivity() as CourseDetailActivity).getStepCount(
                            step = activityStep
                        ).toString()
                    )
                    // The callback consumes the back press, so without this explicit navigation
                    // the user could not leave the step.
                    findNavController().navigateUp()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Must come first, because the back handler and the composables read activityStep.
        activityStep = args.activityStep
        // Requires the activity-scoped model to already hold a selected assignment; the non-null
        // assertion throws if it does not.
        val courseAssignment = model.selectedCourseAssignment.value!!
        //Initialize Factory with Context
        factory = CourseDetailViewModelProviderFactory(
            course = courseAssignment,
            repository = ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository,
            orgFeaturesLiveData = OrgFeaturesLiveData.get(requireActivity().applicationContext),
            firebaseManager = FirebaseManager.getInstance(requireContext().applicationContext)
        )
        // Scoped to this fragment, not the activity, so step actions run on their own model
        // instance, seeded with the assignment captured above.
        viewModelContract = ViewModelProvider(this, factory!!)[CourseDetailViewModel::class.java]
        // Checked against the host activity once per view creation.
        remoteSignOffEnabled = OrgUtils.isRemoteTrainerSignoffEnabled(requireActivity())

        (requireActivity() as CourseDetailActivity).updateToolBar(title = activityStep.title)
        (requireActivity() as CourseDetailActivity).logAnalyticsCourseEvents(
            eventType = EventTypes.STEP_DETAILS_EVENT,
            eventName = StepDetailsEvents.SCREEN_NAME.lookupKey
        )
        // Each assignment the fragment-scoped model emits, for example after a step completes, is
        // pushed into the activity-scoped model. Composition observes that model, so the step
        // lookup then picks up the updated step.
        viewModelContract.courseAssignment.observe(viewLifecycleOwner) { assignment ->
            model.selectedCourseAssignment.value = assignment
        }
        handleBackPress()

        // The strategy below disposes the composition with the fragment's view lifecycle rather
        // than only on window detach.
        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view tree's lifecycle is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Starts as null until the fragment-scoped contract, which the initials field
                // writes to, emits; new initials recompose the step content.
                val initials by viewModelContract.initials.observeAsState(initial = null)
                // The network monitor comes from the application object, so its state is shared
                // rather than created per screen.
                val monitor: NetworkMonitor = DalnotixApplication.from(context).networkMonitor
                val connectivityAppState = rememberConnectivityAppState(monitor)
                // Any composable under DisplayStepFragmentData can read connectivity state through
                // LocalConnectivityAppState.
                CompositionLocalProvider(LocalConnectivityAppState provides connectivityAppState) {
                    DisplayStepFragmentData(
                        initials = initials
                    )
                }
            }
        }
    }
}

/**
 * Declared at top level, so other code can import it without referencing the fragment class.
 */
const val TRAINER_INITIAL_KEYS = "trainerInitials"
