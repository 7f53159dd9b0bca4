/*
 * Shows one course's due-date report for a team in Compose, with a modal bottom sheet for sort,
 * filter and per-row actions. onViewCreated builds modelTeam from the navigation args and the
 * reporting repository, feeds it connectivity and the current account, and watches a refresh flag
 * on this screen's back stack entry. The composition in onCreateView owns the sheet state and
 * listens for the view model's delete and mark-complete events. The content reads modelTeam, a
 * lateinit assigned only in onViewCreated. Both action paths set a refresh flag on the previous
 * back stack entry.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import theme.AppTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.AppServices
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
import com.dalnotix.android.axis.learning.teamCoursesDueDatesSortOptions
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowFilterOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowMoreOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowSortOptions
import com.dalnotix.android.axis.learning.repository.ReportingAssignedCourseRepository
import com.dalnotix.android.axis.learning.viewmodel.TeamDueDatesForCourseViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.withShadow
import com.dalnotix.android.utils.EventObserver

@OptIn(ExperimentalMaterial3Api::class)
class DueDatesForTeamCourseFragment : Fragment() {

    /**
     * Bottom navigation bar inset in pixels, read once in onCreate; stays null if the root insets
     * were unavailable, and the sheet then uses a bottom inset of 0.
     */
    private var navigationBarHeight: Int? = null

    /**
     * teamDetails gives the title and, with courseDetails, builds the view model; courseName is
     * also passed to the mark-complete destination.
     */
    val args: DueDatesForTeamCourseFragmentArgs by navArgs()

    /**
     * Assigned in onViewCreated; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var modelTeam: DueDatesForTeamCourseViewModel

    /**
     * Scaffold with the team name as a one-line ellipsized title and a back arrow that navigates
     * up. The body is handed to DisplayTeamDueDatesForCourseData with the scaffold padding, so its
     * content clears the top bar. openSheet is passed down so rows can open the sort, filter or
     * more sheets.
     */
    @Composable
    private fun ShowPastDueAssignments(
        isPhone: Boolean,
        enabled: Boolean,
        isManagerActionReasonEnabled: Boolean,
        openSheet: (BottomSheetType) -> Unit,
    ) {
        val background = colorResource(R.color.white)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            args.teamDetails.teamName,
                            color = colorResource(R.color.neutral_900),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    },
                    modifier = Modifier.withShadow(),
                    navigationIcon = {
                        IconButton(onClick = { findNavController().navigateUp() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = null)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                )
            },
            containerColor = background,
            content = { paddingValues ->
                DisplayTeamDueDatesForCourseData(
                    modelTeam,
                    isPhone,
                    enabled,
                    paddingValues,
                    isManagerActionReasonEnabled,
                    openSheet,
                )
            },
        )
    }

    /**
     * Wraps the screen in AppTheme and shows the sheet while bottomSheetShown is true.
     * bottomSheetShown is owned by onCreateView, so the sheet's visibility is kept outside this
     * function.
     */
    @Composable
    private fun TeamDueDatesComposable(
        sheetState: SheetState,
        isPhone: Boolean,
        enabled: Boolean,
        currentBottomSheet: BottomSheetType,
        isManagerActionReasonEnabled: Boolean,
        openSheet: (BottomSheetType) -> Unit,
        bottomSheetShown: MutableState<Boolean>,
    ) {
        // Hiding the sheet only flips the shared flag, which drops ModalBottomSheet from
        // composition. Dismiss, back and every option callback all go through this.
        val closeSheet: () -> Unit = {
            bottomSheetShown.value = false
        }

        // Back closes an open sheet first, otherwise leaves the screen
        BackHandler {
            if (bottomSheetShown.value) {
                closeSheet()
            } else {
                findNavController().navigateUp()
            }
        }

        AppTheme {
            ShowPastDueAssignments(isPhone, enabled, isManagerActionReasonEnabled, openSheet)

            if (bottomSheetShown.value) {
                ModalBottomSheet(
                    onDismissRequest = closeSheet,
                    sheetState = sheetState,
                    containerColor = colorResource(R.color.white),
                    windowInsets = WindowInsets(bottom = navigationBarHeight ?: 0),
                ) {
                    BottomSheetLayout(
                        bottomSheetType = currentBottomSheet,
                        isPhone = isPhone,
                        closeSheet = closeSheet,
                    )
                }
            }
        }
    }

    /**
     * Picks the sheet body for bottomSheetType. Each selection is forwarded to the view model and
     * then closes the sheet. The observeAsState defaults are shown only until each LiveData has a
     * value.
     */
    @Composable
    fun BottomSheetLayout(
        bottomSheetType: BottomSheetType,
        isPhone: Boolean,
        closeSheet: () -> Unit,
    ) {
        val sortOption by modelTeam.sortOption.observeAsState(
            FieldReportSortOption.ASCENDING_BY_COMPLETION
        )
        val filterType by modelTeam.filterType.observeAsState(FieldReportCourseTypeFilter.AllPastDue)
        val shouldShowMarkCompleteOption by modelTeam.shouldShowMarkCompleteOption.observeAsState(
            false
        )

        when (bottomSheetType) {
            BottomSheetType.FILTER_OPTIONS ->
                ShowFilterOptions(
                    filterType,
                    fieldReportPastDueFilters.toTypedArray(),
                ) {
                    modelTeam.filterOptionSelected(it)
                    closeSheet()
                }
            BottomSheetType.SORT_OPTIONS ->
                ShowSortOptions(
                    sortOption,
                    teamCoursesDueDatesSortOptions,
                ) {
                    modelTeam.sortOptionSelected(it)
                    closeSheet()
                }

            // Actions apply to modelTeam.moreSelection, the row the sheet was opened for. If it is
            // null nothing is sent, but the sheet still closes. The view model's resulting events
            // are handled by the observers in onCreateView.
            BottomSheetType.MORE_OPTIONS ->
                ShowMoreOptions(
                    isPhone,
                    shouldShowMarkCompleteOption,
                ) {
                    when (it) {
                        ManagerActionMoreOption.DELETE -> {
                            modelTeam.moreSelection.value?.let { data ->
                                modelTeam.deleteOptionSelected(data)
                            }
                        }
                        ManagerActionMoreOption.MARK_COMPLETE -> {
                            modelTeam.moreSelection.value?.let { data ->
                                modelTeam.markCompleteOptionSelected(data)
                            }
                        }
                        else -> {}
                    }
                    // Runs for every option, including ones with no handler.
                    closeSheet()
                }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getRootWindowInsets returns null when the decor view has no insets yet, which leaves
        // navigationBarHeight null.
        val insets = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
        navigationBarHeight =
            insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal to the fragment's view lifecycle instead of view detach, so the
            // composition lasts exactly as long as the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Only the Compact width class counts as a phone.
                val isPhone = requireActivity().rememberWindowSizeClass() == WindowSize.Compact
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // Saved across recreation, unlike currentBottomSheet, which starts at SORT_OPTIONS
                // until openSheet sets it.
                val showBottomSheet = rememberSaveable { mutableStateOf(false) }
                val currentBottomSheet = remember { mutableStateOf(BottomSheetType.SORT_OPTIONS) }

                // Sets the type before showing, so the sheet's first composition already has the
                // right content.
                val openSheet = { sheetType: BottomSheetType ->
                    currentBottomSheet.value = sheetType
                    showBottomSheet.value = true
                }

                val connectivityAppState =
                    DalnotixApplication.from(context).networkMonitor.rememberConnectivityAppState()
                // Becomes the enabled flag for the report content.
                val isConnectedToInternet by connectivityAppState.isOnline.collectAsStateWithLifecycle()
                val isManagerActionReasonEnabled by modelTeam.isManagerActionReasonEnabled
                    .observeAsState(false)

                // Keyed on Unit, so both event observers are registered once per composition and
                // removed in onDispose, using the owner captured here.
                DisposableEffect(Unit) {
                val owner = viewLifecycleOwner
                // isManagerActionReasonEnabled is a State delegate, so it is read when the event
                // arrives and reflects the latest value. When it is true, the delete goes to the
                // mark-complete destination with ScreenType.DELETE; otherwise the view model
                // deletes the assignment at once.
                modelTeam.courseDetailsDeleteLearner.observe(viewLifecycleOwner, EventObserver { selection ->
                    val previousEntry = this@apply.findNavController().previousBackStackEntry
                    if (isManagerActionReasonEnabled) {
                        this@apply.findNavController().navigate(
                            DueDatesForTeamCourseFragmentDirections.actionReportingDueDatesForTeamCourseFragmentToMarkCompleteFragment(
                                ScreenType.DELETE,
                                "",
                                selection.assignedCourseId,
                                args.courseDetails.courseName,
                                selection.learnerName,
                                false,
                            ),
                        )
                        // Disposing the composition also runs the DisposableEffect's onDispose,
                        // which removes both observers once this screen has navigated away.
                        this@apply.disposeComposition()
                    } else {
                        modelTeam.deleteCourseAssignment(selection.assignedCourseId)
                    }
                    // Set on both paths, so the previous screen is flagged to refresh whether the
                    // delete went through the reason screen or directly.
                    previousEntry?.savedStateHandle?.set("should_refresh_courses", true)
                })

                // Same flow as delete, but with ScreenType.MARK_COMPLETE. The direct path passes
                // the whole selection, not just assignedCourseId.
                modelTeam.courseDetailsMarkComplete.observe(viewLifecycleOwner, EventObserver { selection ->
                    val previousEntry = this@apply.findNavController().previousBackStackEntry
                    if (isManagerActionReasonEnabled) {
                        this@apply.findNavController().navigate(
                            DueDatesForTeamCourseFragmentDirections.actionReportingDueDatesForTeamCourseFragmentToMarkCompleteFragment(
                                ScreenType.MARK_COMPLETE,
                                "",
                                selection.assignedCourseId,
                                args.courseDetails.courseName,
                                selection.learnerName,
                                false,
                            ),
                        )
                        this@apply.disposeComposition()
                    } else {
                        modelTeam.markCompleteCourse(selection)
                    }
                    previousEntry?.savedStateHandle?.set("should_refresh_courses", true)
                })
                onDispose {
                    // removeObservers(owner) removes every observer tied to that lifecycle owner
                    // on these LiveData, not only the two added above.
                    modelTeam.courseDetailsDeleteLearner.removeObservers(owner)
                    modelTeam.courseDetailsMarkComplete.removeObservers(owner)
                }
                }

                // Reading currentBottomSheet.value here makes this call recompose when openSheet
                // changes the sheet type.
                TeamDueDatesComposable(
                    sheetState = sheetState,
                    isPhone = isPhone,
                    enabled = isConnectedToInternet,
                    currentBottomSheet = currentBottomSheet.value,
                    isManagerActionReasonEnabled = isManagerActionReasonEnabled,
                    openSheet = openSheet,
                    bottomSheetShown = showBottomSheet,
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val orgFeaturesLiveData = OrgFeaturesLiveData.get(requireContext())
        // Scoped to this fragment through ViewModelProvider(this). The repository lookup is cast
        // to ReportingAssignedCourseRepository, and the cast throws ClassCastException if another
        // type comes back.
        modelTeam =
            ViewModelProvider(
                this,
                TeamDueDatesForCourseViewModelProviderFactory(
                    this,
                    args.teamDetails,
                    args.courseDetails,
                    orgFeaturesLiveData,
                    ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.ASSIGNED_COURSE_FIELD_REPORTING) as ReportingAssignedCourseRepository,
                )
            )[DueDatesForTeamCourseViewModel::class.java]

        // This pushes connectivity into the view model. It is separate from the isOnline state
        // that the composition uses for enabled.
        ConnectionStateMonitor(requireActivity()).observe(viewLifecycleOwner) {
            modelTeam.setInternetConnection(it)
        }

        // apiContext may be null, so the view model can receive a null account.
        modelTeam.setCurrentAccount(AppServices.getInstance().apiContext?.account)

        // At this point the current entry is this fragment's own. Another destination can set
        // "should_refresh_list" on its savedStateHandle to ask for a reload. This key differs from
        // the one this fragment sets on the previous entry.
        val navBackStackEntry = findNavController().currentBackStackEntry
        if (navBackStackEntry != null) {
            val shouldRefreshList: MutableLiveData<Boolean> =
                navBackStackEntry.savedStateHandle.getLiveData("should_refresh_list")
            shouldRefreshList.observe(viewLifecycleOwner) {
                // getLiveData keeps its last value and sends it again to a new observer. Resetting
                // to false after the refresh stops a recreated view from refreshing twice.
                if (it) {
                    modelTeam.refreshList()
                    // Reset the flag
                    shouldRefreshList.value = false
                }
            }
        }
    }
}
