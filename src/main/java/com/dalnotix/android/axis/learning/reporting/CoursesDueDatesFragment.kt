/*
 * Shows a Compose screen of learners' assignment due dates for the one course passed in through
 * navigation arguments, hosted in the ComposeView the fragment returns as its view. onViewCreated
 * builds the CoursesDueDatesViewModel and feeds it connectivity, the current account and refresh
 * requests, while the composable members read the model's LiveData and send user choices back to
 * it. One bottom sheet is driven by two pieces of Compose state: whether it is shown, and which
 * BottomSheetType it holds, changed through openSheet and closeSheet lambdas created in
 * onCreateView. Delete and mark-complete events from the model either go straight back to the
 * model or, when manager action reasons are enabled, first navigate to a separate screen.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.AppServices
import com.dalnotix.android.withShadow
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.ScreenType
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.reportingAssignedCourseSortOptions
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.reporting.dataSource.DueAssignmentFullData
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayCoursesDueDatesData
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowFilterOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowMoreOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowSortOptions
import com.dalnotix.android.axis.learning.viewmodel.CourseDueDatesViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver

/**
 * OptIn is required because TopAppBar, ModalBottomSheet and SheetState are experimental Material 3
 * APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
class CoursesDueDatesFragment : Fragment() {

    /**
     * Generated navigation arguments; courseDetails supplies both the top bar title and the data
     * handed to the view model factory.
     */
    val args: CoursesDueDatesFragmentArgs by navArgs()
    /**
     * Assigned in onViewCreated, and every composable member reads it, so reading it before that
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var model: CoursesDueDatesViewModel
    /**
     * Bottom navigation bar inset in pixels, read once in onCreate; it stays null when the insets
     * were unavailable then, and the sheet falls back to zero.
     */
    private var navigationBarHeight: Int? = null

    /**
     * Registers observers, tied to the view lifecycle, on the model's delete and mark-complete
     * events, each carrying a DueAssignmentFullData. Both follow one rule: with manager action
     * reasons enabled, the user is sent to the MarkComplete destination with the matching
     * ScreenType; otherwise the model acts on the assignment at once.
     */
    @Composable
    private fun SetupMoreSettingsObserver(view: ComposeView) {
        // Starts as false until the LiveData emits, so an event handled before that takes the
        // direct model path.
        val isManagerActionReasonEnabled by model.isManagerActionReasonEnabled.observeAsState(
            false,
        )
        model.apply {
            deleteCourse.observe(
                viewLifecycleOwner,
                EventObserver<DueAssignmentFullData> {
                    if (isManagerActionReasonEnabled) {
                        // The destination receives ScreenType.DELETE, the assigned course id, and
                        // the course and learner names taken from the event.
                        findNavController().navigate(
                            CoursesDueDatesFragmentDirections.actionReportingCourseDueDatesFragmentToMarkCompleteFragment(
                                ScreenType.DELETE,
                                "",
                                it.assignmentData.assignedCourseId,
                                it.courseName,
                                it.learnerName,
                                false,
                            ),
                        )
                        // The composition of this ComposeView is disposed right after navigating
                        // away from the screen.
                        view.disposeComposition()
                    } else {
                        // Without the reason screen, deletion is requested by the assigned course
                        // id alone.
                        deleteCourse(it.assignmentData.assignedCourseId)
                    }
                },
            )
            courseDetailsMarkComplete.observe(
                viewLifecycleOwner,
                EventObserver<DueAssignmentFullData> {
                    if (isManagerActionReasonEnabled) {
                        findNavController().navigate(
                            CoursesDueDatesFragmentDirections.actionReportingCourseDueDatesFragmentToMarkCompleteFragment(
                                ScreenType.MARK_COMPLETE,
                                "",
                                it.assignmentData.assignedCourseId,
                                it.courseName,
                                it.learnerName,
                                false,
                            ),
                        )

                        // Disposed the same way as in the delete branch.
                        view.disposeComposition()
                    } else {
                        // The mark-complete path hands the model the whole DueAssignmentFullData,
                        // unlike delete, which passes only the id.
                        markCompleteCourse(it)
                    }
                },
            )
        }
    }

    /**
     * Lays out the main screen: a one-line, ellipsized top bar titled with the course name, and a
     * back button that pops the back stack. The body is delegated to DisplayCoursesDueDatesData,
     * which receives the Scaffold padding and the openSheet callback used to show a bottom sheet.
     */
    @Composable
    private fun ShowLearnerDetails(isPhone: Boolean, enabled: Boolean, isManagerActionReasonsEnabled: Boolean, openSheet: (BottomSheetType) -> Unit) {
        Scaffold(
            containerColor = colorResource(R.color.white),
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = args.courseDetails.courseName,
                            color = colorResource(R.color.neutral_900),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    },
                    modifier = Modifier.withShadow(),
                    navigationIcon = {
                        IconButton(onClick = { findNavController().popBackStack() }) {
                            // With contentDescription null, accessibility services announce no
                            // label for the back button.
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.ic_action_back_outline),
                                contentDescription = null,
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                )

            },
            content = { padding ->
                DisplayCoursesDueDatesData(model, isPhone, enabled, padding, isManagerActionReasonsEnabled, openSheet)
            },
        )
    }

    /**
     * Combines the main screen with the modal bottom sheet. The sheet is composed only while
     * bottomSheetShown is true, so closing it removes it from composition rather than merely
     * hiding it.
     */
    @Composable
    private fun TeamDueDatesComposable(
        sheetState: SheetState,
        isPhone: Boolean,
        enabled: Boolean,
        currentBottomSheet: BottomSheetType,
        isManagerActionReasonsEnabled: Boolean,
        openSheet: (BottomSheetType) -> Unit,
        bottomSheetShown: MutableState<Boolean>,
        closeSheet: () -> Unit,
    ) {
        // Back first closes an open sheet and leaves the screen only when no sheet is shown; for
        // example, one press with the sort sheet open just hides the sheet.
        BackHandler {
            if (bottomSheetShown.value) {
                bottomSheetShown.value = false
            } else {
                findNavController().popBackStack()
            }
        }
        ShowLearnerDetails(
            isPhone = isPhone,
            enabled = enabled,
            isManagerActionReasonsEnabled = isManagerActionReasonsEnabled,
            openSheet = openSheet,
        )
        if (bottomSheetShown.value) {
            val onDismiss = closeSheet

            // The bottom inset comes from the navigation bar height measured in onCreate, or 0
            // when that was unavailable, so the sheet reserves space for the navigation bar.
            ModalBottomSheet(
                onDismissRequest = {
                    onDismiss()
                },
                sheetState = sheetState,
                containerColor = colorResource(R.color.white),
                windowInsets = WindowInsets(bottom = navigationBarHeight ?: 0),
            ) {
                // The sheet body gets the same close callback as outside dismissal, so picking an
                // option and tapping outside both clear bottomSheetShown.
                BottomSheetLayout(currentBottomSheet, isPhone, onDismiss)
            }
        }
    }

    /**
     * Chooses the sheet body by type and wires each selection back into the model before closing
     * the sheet. The observed values start at ASCENDING_BY_COMPLETION, AllPastDue and false until
     * their LiveData emit, so the first frame can show those defaults.
     */
    @Composable
    fun BottomSheetLayout(bottomSheetType: BottomSheetType, isPhone: Boolean, closeSheet: () -> Unit) {
        val filterOption by model.sortOption.observeAsState(
            FieldReportSortOption.ASCENDING_BY_COMPLETION,
        )
        val themedOption by model.filterType.observeAsState(FieldReportCourseTypeFilter.AllPastDue)
        // Despite its name, this tracks shouldShowMarkCompleteOption and is passed as the flag for
        // offering mark complete in the more-options list.
        val shouldShowMarkDeleteOption by model.shouldShowMarkCompleteOption.observeAsState(false)
        when (bottomSheetType) {
            BottomSheetType.SORT_OPTIONS -> {
                ShowSortOptions(
                    sortOption = filterOption,
                    sortOptions = reportingAssignedCourseSortOptions,
                    onSelect = { reportOption ->
                        model.sortOptionSelected(reportOption)
                        closeSheet()
                    },
                )
            }

            // The past-due filter list is converted to an array to match what ShowFilterOptions
            // takes.
            BottomSheetType.FILTER_OPTIONS -> {
                ShowFilterOptions(
                    filterOption = themedOption,
                    filterOptions = fieldReportPastDueFilters
                        .toTypedArray(),
                    onSelect = {
                        model.filterOptionSelected(it)
                        closeSheet()
                    },
                )
            }

            BottomSheetType.MORE_OPTIONS -> {
                // Acts on the course stored in moreSelection; when that is null, neither action
                // runs, yet the sheet still closes. Any option other than DELETE and MARK_COMPLETE
                // only closes the sheet.
                ShowMoreOptions(
                    isPhone = isPhone,
                    shouldShowMarkComplete = shouldShowMarkDeleteOption,
                    onSelect = { fieldReportMoreOption ->
                        when (fieldReportMoreOption) {
                            ManagerActionMoreOption.DELETE ->
                                model.apply { moreSelection.value?.let { course -> deleteOptionSelected(course) } }
                            ManagerActionMoreOption.MARK_COMPLETE ->
                                model.apply { moreSelection.value?.let { course -> markCompleteOptionSelected(course) } }
                            else -> {}
                        }
                        closeSheet()
                    },
                )
            }

            else -> {}
        }
    }

    /**
     * Reads the navigation bar inset once, when the fragment is created; getRootWindowInsets
     * returns null if the decor view is not attached yet, which leaves navigationBarHeight null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val windowInsets = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
        navigationBarHeight =
            windowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
    }

    /**
     * Returns a ComposeView whose content holds the screen-level UI state and passes it down to
     * TeamDueDatesComposable.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Keeps the composition until the fragment's view lifecycle is destroyed, not merely
            // until the view detaches from the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val activity = requireActivity()
                val windowSizeClass = activity.rememberWindowSizeClass()
                // Only the Compact size class counts as a phone; any other WindowSize value is
                // treated as not a phone.
                val isPhone = windowSizeClass == WindowSize.Compact
                // rememberSaveable keeps the shown flag across configuration changes, while
                // currentBottomSheet uses plain remember and starts at SORT_OPTIONS in each new
                // composition.
                val bottomSheetShown = rememberSaveable { mutableStateOf(false) }
                var currentBottomSheet by remember { mutableStateOf(BottomSheetType.SORT_OPTIONS) }
                // The online state becomes the enabled flag passed down to the list.
                val isOnline by rememberConnectivityAppState(
                    DalnotixApplication.from(context).networkMonitor,
                ).isOnline.collectAsStateWithLifecycle()
                // openSheet both picks the content and shows the sheet; closeSheet only hides it,
                // so the last type stays in currentBottomSheet.
                val openSheet: (BottomSheetType) -> Unit = {
                    currentBottomSheet = it
                    bottomSheetShown.value = true
                }
                val closeSheet = { bottomSheetShown.value = false }
                val isManagerActionReasonsEnabled by model.isManagerActionReasonEnabled.observeAsState(
                    false,
                )
                // Receives this ComposeView so the event observers can dispose its composition
                // after navigating away.
                SetupMoreSettingsObserver(this)
                // Skipping the partially expanded state makes the sheet open straight to full
                // height.
                TeamDueDatesComposable(
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                    isPhone = isPhone,
                    enabled = isOnline,
                    currentBottomSheet = currentBottomSheet,
                    isManagerActionReasonsEnabled = isManagerActionReasonsEnabled,
                    openSheet = openSheet,
                    bottomSheetShown = bottomSheetShown,
                    closeSheet = closeSheet,
                )
            }
        }
    }

    /**
     * Builds the fragment-scoped view model, then connects it to network changes, the signed-in
     * account, and refresh requests left on this back stack entry.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val orgFeaturesLiveData = OrgFeaturesLiveData.get(requireContext())
        // The reporting repository from the service locator is cast to ReportingRepository; any
        // other type makes the cast throw ClassCastException.
        model = ViewModelProvider(
            this,
            CourseDueDatesViewModelProviderFactory(
                this,
                args.courseDetails,
                orgFeaturesLiveData,
                ServiceLocator.instance(requireContext()).getRepository(
                    DalnotixRepository.Type.REPORTING,
                ) as ReportingRepository,
            ),
        ).get(CoursesDueDatesViewModel::class.java)
        // This monitor is separate from the one read in the composition and only updates the
        // model's connection state, for as long as the view lifecycle lasts.
        val networkMonitor = ConnectionStateMonitor(requireActivity())
        networkMonitor.observe(viewLifecycleOwner) {
            model.setInternetConnection(it)
        }

        // apiContext may be null, in which case the model is given a null account.
        model.setCurrentAccount(AppServices.getInstance().apiContext?.account)

        // Refresh the list when the current back stack entry's should_refresh_list flag is set
        findNavController().currentBackStackEntry?.savedStateHandle?.apply {
            getLiveData<Boolean>("should_refresh_list").apply {
                observe(viewLifecycleOwner) {
                    // LiveData hands its latest value to each new observer, so writing false after
                    // refreshing keeps a later view of this entry from refreshing again on the
                    // same flag.
                    if (it) {
                        model.refreshList()

                        // reset the value
                        value = false
                    }
                }
            }
        }
    }
}
