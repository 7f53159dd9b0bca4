/*
 * Builds the reporting screens that list the teams taking a course and the courses assigned within
 * a team. Each list collects a paging flow from its view model into LazyPagingItems and wraps it
 * in SwipeRefresh. A pull sets the view model's coursesIsRefreshing flag to true and calls
 * refresh(). The card lists set the flag back to false once the refresh load state becomes Error
 * or NotLoading. Sort and filter controls read LiveData from the view model and send choices back,
 * and bottom sheets open through the caller's openSheet callback. Tapping an assigned-course card
 * starts ManagerActivity for a result, and a RESULT_OK result reloads the list.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import com.dalnotix.android.axis.learning.compose.UhOhError
import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import androidx.paging.compose.itemsIndexed
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.courseTeamsSortOptions
import com.dalnotix.android.axis.learning.courseTeamsSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.reportingAssignedCourseSortOptions
import com.dalnotix.android.axis.learning.compose.AssignedCourseContent
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.compose.TeamItemContent
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.learning.repository.AssignmentCardData
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.viewmodel.ReportingAssignedCourseReportingInterface
import com.dalnotix.android.axis.learning.viewmodel.ReportingAssignedCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.ReportingCourseViewModel
import com.dalnotix.api.TeamsFromAuthoredCourseRequest

@Composable
fun DisplayCourseDetailsList(
    viewModel: ReportingCourseViewModel,
    enabled: Boolean
) {
    // Read as Compose state so the pull indicator follows the view model flag, which onRefresh
    // sets to true and DisplayCoursesTeamCards sets back to false.
    val coursesSwipeRefreshing by viewModel.coursesIsRefreshing.collectAsState()
    // This one LazyPagingItems instance is used both by onRefresh and by the card list, so a pull
    // reloads exactly the rows on screen.
    val lazyCoursesPagingItems = viewModel.reportingCourseTeams.collectAsLazyPagingItems()
    // The state's isRefreshing value is updated from the flag on each recomposition, which keeps
    // the spinner in step with the view model.
    val swipeRefreshState = rememberSwipeRefreshState(coursesSwipeRefreshing)
    // onRefresh sets the flag before calling refresh(), so the indicator stays visible until the
    // list reports that the reload has finished.
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = {
            viewModel.coursesIsRefreshing.value = true
            lazyCoursesPagingItems.refresh()
        },
        indicator = { state, trigger ->
            SwipeRefreshIndicator(
                state = state,
                refreshTriggerDistance = trigger
            )
        },
    ) {
        DisplayCoursesTeamCards(viewModel, lazyCoursesPagingItems, enabled)
    }
}

@Composable
fun DisplayCoursesTeamCards(
    viewModel: ReportingCourseViewModel,
    lazyCoursesPagingItems: LazyPagingItems<TeamsFromAuthoredCourseRequest>,
    enabled: Boolean
) {
    // Kept as a State object rather than a delegated value because it is passed on to each row; it
    // is true until the LiveData emits.
    val dueDateEnabled = viewModel.dueDatesEnabled.observeAsState(true)

    LazyColumn(
        contentPadding = PaddingValues(dimensionResource(R.dimen.margin_8dp)),
        modifier = Modifier.testTag("coursesTeamCards")
    ) {
        // Rows are emitted only while the refresh state is neither Loading nor Error, so old rows
        // are not shown beside the spinner or the error view.
        when (lazyCoursesPagingItems.loadState.refresh) {
            is LoadState.Error,
            is LoadState.Loading -> {
                // Do nothing
            }
            else -> {
                // Display models
                itemsIndexed(lazyCoursesPagingItems) { index, team ->
                    DisplayCoursesTeamCardsItem(enabled, viewModel, dueDateEnabled).invoke(this, index, team)
                }
            }
        }

        // This second pass adds status rows after the data rows. For example, refresh Loading
        // shows only the spinner, and refresh NotLoading with 0 items shows the no-results view.
        // An append Error adds an error row below the pages already loaded.
        when (lazyCoursesPagingItems.loadState.refresh) {
            is LoadState.Loading -> {
                // initial loading state
                item {
                    DisplayLoadingView()
                }
            }

            is LoadState.Error -> {
                // Clearing the flag here stops the pull indicator once the failed refresh has
                // settled; the write happens while the list is being composed.
                viewModel.coursesIsRefreshing.value = false
                item {
                    UhOhError()
                }
            }

            is LoadState.NotLoading -> {
                viewModel.coursesIsRefreshing.value = false
                // The empty check runs only after the refresh has finished, so an empty list that
                // is still loading shows the spinner and not the no-results view.
                if (lazyCoursesPagingItems.itemCount == 0) {
                    item {
                        DisplayNoResultsView()
                    }
                }
                // A failed next page keeps the rows already shown and adds the error view below
                // them.
                if (lazyCoursesPagingItems.loadState.append is LoadState.Error) {
                    // pagination error state
                    item {
                        UhOhError()
                    }
                }
            }

            else -> {
                // Here only an append error clears the flag and adds an error row; every other
                // state adds nothing.
                if (lazyCoursesPagingItems.loadState.append is LoadState.Error) {
                    viewModel.coursesIsRefreshing.value = false
                    // pagination error state
                    item {
                        UhOhError()
                    }
                }
            }
        }
    }
}

@Composable
fun DisplayCourseTeamItem(
    memberCourseData: TeamsFromAuthoredCourseRequest
) {
    // Maps the team's fields onto TeamItemContent. The bar color comes from getProgressColor for
    // the completion percentage and is resolved with colorResource.
    TeamItemContent(
        name = memberCourseData.teamName,
        memberCount = memberCourseData.memberCount,
        completionPercentage = memberCourseData.completionPercentage,
        progressColor = colorResource(id = getProgressColor(memberCourseData.completionPercentage)),
        totalCompleted = memberCourseData.totalCompleted,
        totalAssigned = memberCourseData.totalAssigned
    )
}

@Composable
fun DisplayCourseTeamsContent(
    viewModel: ReportingCourseViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    padding: PaddingValues
) {
    // Defaults to true, so the full sort list is offered until the LiveData says due dates are
    // off.
    val dueDateEnabled by viewModel.dueDatesEnabled.observeAsState(true)

    // With due dates enabled the sort menu uses courseTeamsSortOptions; otherwise it uses the list
    // that leaves out due-date options.
    val sortOptions = if (dueDateEnabled) {
        courseTeamsSortOptions
    } else {
        courseTeamsSortOptionsWithoutDueDate
    }

    // ASCENDING_BY_DUE_DATES_STATUS is shown as the selection until the view model's LiveData
    // first emits.
    val selectedCoursesSortOption by viewModel.fieldReportCoursesTeamSortOption.observeAsState(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS
    )
    val sortCoursesExpanded by viewModel.fieldReportSortExpanded.observeAsState(false)

    // This collection is separate from the one in DisplayCourseDetailsList and is used here only
    // to count loaded teams for the search entry.
    val lazyCoursesPagingItems = viewModel.reportingCourseTeams.collectAsLazyPagingItems()

    Column(
        modifier = Modifier.padding(padding)
    ) {
        // show no internet banner
        DisplayNoInternetBannerContent(
            deviceConnected = enabled
        )

        // The search entry appears only when more than one slot is loaded. For example, one team
        // shows no search bar, and two teams show it.
        if (lazyCoursesPagingItems.itemSnapshotList.size > 1) {
            // Text entry is disabled here and setSearchQuery does nothing; tapping the bar calls
            // viewModel.showTeamSearch, so searching is handled outside this view.
            DisplaySearchView(
                searchFieldEnabled = false,
                deviceConnected = enabled,
                searchViewData = object :
                    SearchViewInterface {
                    override fun setSearchQuery(query: String) {
                    }
                },
                onClick = {
                    viewModel.showTeamSearch()
                },
                searchHint = R.string.search_hint_teams

            )
        }

        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // The sort control reports menu expansion, the chosen option and a request for sort
            // settings to the view model. ASCENDING_BY_COMPLETION is used only if the LiveData
            // holds null.
            SortOrderSetting(
                sortOptions = sortOptions,
                selectedOption = selectedCoursesSortOption ?: FieldReportSortOption.ASCENDING_BY_COMPLETION,
                isPhone = isPhone,
                expanded = sortCoursesExpanded,
                enabled = enabled,
                onSortMenuStateUpdate = {
                    viewModel.onTeamSortMenuStateUpdate(it)
                },
                onSortOptionSelected = {
                    viewModel.onFieldReportTeamSortOptionSelected(it)
                },
                showSortSettings = {
                    viewModel.showTeamSortSettings()
                }
            )
        }
        // The pull-to-refresh team list fills the space below the banner, search and sort rows.
        DisplayCourseDetailsList(
            viewModel = viewModel,
            enabled = enabled
        )
    }
}

@Composable
fun DisplayReportingAssignedCoursesContent(
    viewModel: ReportingAssignedCourseViewModel,
    authoredCourseName: String,
    showDueItems: Boolean,
    padding: PaddingValues,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (bottomSheetType: BottomSheetType) -> Unit
) {
    // ASCENDING_BY_DUE_DATES is the selection until the LiveData emits, and the filter likewise
    // defaults to ActiveCourses.
    val selectedCoursesSortOption by viewModel.fieldReportAssignedCoursesSortOption.observeAsState(
        FieldReportSortOption.ASCENDING_BY_DUE_DATES
    )
    val selectedCourseFilterOption by viewModel.fieldReportAssignedCoursesFilterOption.observeAsState(
        FieldReportCourseTypeFilter.ActiveCourses
    )
    val isSortCoursesMenuExpanded by viewModel.fieldReportSortExpanded.observeAsState(false)
    val isFilterCoursesMenuExpanded by viewModel.fieldReportFilterExpanded.observeAsState(false)
    // The context is captured during composition because the analytics callbacks below run outside
    // composition and cannot read LocalContext.
    val context = LocalContext.current
    // This flag decides whether each card offers the manager more-options menu, passed on as
    // offerManagerActions.
    val isManagerActionReasonEnabled by viewModel.isManagerActionReasonEnabled.observeAsState(false)
    Column(
        modifier = Modifier.padding(padding)
    ) {
        // show no internet banner
        DisplayNoInternetBannerContent(
            deviceConnected = enabled
        )

        Text(
            modifier = Modifier.padding(
                top = 24.dp,
                start = 16.dp,
                end = 16.dp,
                bottom = 16.dp
            ),
            text = authoredCourseName,
            color = colorResource(id = R.color.neutral_900),
            fontWeight = FontWeight.SemiBold
        )

        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(
                    vertical = 16.dp
                ),
            horizontalArrangement = Arrangement.Start
        ) {
            // The sort option list is fixed, while the filter list depends on showDueItems.
            ReportingAssignedCourseSettings(
                sortOptions = reportingAssignedCourseSortOptions,
                sortOption = selectedCoursesSortOption,
                filterOptions = if (showDueItems) {
                    fieldReportPastDueFilters.toTypedArray()
                } else {
                    fieldReportCourseTypeFilters.toTypedArray()
                },
                courseFilterOption = selectedCourseFilterOption,
                isPhone = isPhone,
                enabled = enabled,
                isSortExpanded = isSortCoursesMenuExpanded,
                isFilterExpanded = isFilterCoursesMenuExpanded,
                fieldReportingInterface = object : ReportingAssignedCourseReportingInterface {
                    override fun onAssignedCourseSortOptionSelected(selected: FieldReportSortOption) {
                        // Analytics are logged only outside past-due mode. The event pairs the
                        // sort option list with the event name and records the new sort together
                        // with the current filter.
                        if (!showDueItems) {
                            logSortFilterOptionEvent(
                                context,
                                Pair(
                                    reportingAssignedCourseSortOptions,
                                    ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_COURSE_SORT_FILTER_OPTION
                                ),
                                selected,
                                selectedCourseFilterOption
                            )
                        }
                        viewModel.onAssignedCourseSortOptionSelected(selected)
                    }

                    override fun onAssignedCourseFilterOptionSelected(selected: FieldReportCourseTypeFilter) {
                        if (!showDueItems) {
                            // Logs the current sort together with the newly chosen filter,
                            // mirroring the sort callback, and again only outside past-due mode.
                            logSortFilterOptionEvent(
                                context,
                                Pair(
                                    reportingAssignedCourseSortOptions,
                                    ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_COURSE_SORT_FILTER_OPTION
                                ),
                                selectedCoursesSortOption,
                                selected
                            )
                        }
                        viewModel.onAssignedCourseFilterOptionSelected(selected)
                    }

                    // Menu open and closed state is stored in the view model, so it lasts across
                    // recompositions.
                    override fun onAssignedCourseSortMenuStateUpdate(expanded: Boolean) {
                        viewModel.onAssignedCourseSortMenuStateUpdate(expanded)
                    }

                    override fun onAssignedCourseFilterMenuStateUpdate(expanded: Boolean) {
                        viewModel.onAssignedCourseFilterMenuStateUpdate(expanded)
                    }

                    // Sort and filter settings open as bottom sheets through the caller's
                    // openSheet, not through the view model.
                    override fun showSortSettings() {
                        openSheet(BottomSheetType.SORT_OPTIONS)
                    }

                    override fun showFilterSettings() {
                        openSheet(BottomSheetType.FILTER_OPTIONS)
                    }
                }
            )
        }

        // The card list receives the same showDueItems value, so it pages the data that matches
        // the filter set shown above.
        DisplayReportingAssignedCourseDetailsList(
            viewModel = viewModel,
            isPhone = isPhone,
            showDueItems = showDueItems,
            isManagerActionReasonEnabled = isManagerActionReasonEnabled,
            enabled = enabled,
            openSheet = openSheet
        )
    }
}

@Composable
fun DisplayReportingAssignedCourseDetailsList(
    viewModel: ReportingAssignedCourseViewModel,
    isPhone: Boolean,
    showDueItems: Boolean,
    isManagerActionReasonEnabled: Boolean,
    enabled: Boolean,
    openSheet: (bottomSheetType: BottomSheetType) -> Unit
) {
    val coursesSwipeRefreshing by viewModel.coursesIsRefreshing.collectAsState()
    // showDueItems picks the past-due or the regular paging flow; whichever is chosen is also the
    // one a pull refreshes.
    val lazyCoursesPagingItems =
        if (showDueItems)
            viewModel.reportingPastDueCourseAssignedCourses.collectAsLazyPagingItems()
        else
            viewModel.reportingCourseAssignedCourses.collectAsLazyPagingItems()
    // As in the team list, the indicator follows coursesIsRefreshing, which onRefresh sets and the
    // card list clears.
    val swipeRefreshState = rememberSwipeRefreshState(coursesSwipeRefreshing)
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = {
            viewModel.coursesIsRefreshing.value = true
            lazyCoursesPagingItems.refresh()
        },
        indicator = { state, trigger ->
            SwipeRefreshIndicator(
                state = state,
                refreshTriggerDistance = trigger
            )
        },
    ) {
        DisplayCoursesAssignedCourseCards(
            viewModel = viewModel,
            lazyCoursesPagingItems = lazyCoursesPagingItems,
            isPhone = isPhone,
            enabled = enabled,
            isManagerActionReasonEnabled = isManagerActionReasonEnabled,
            openSheet = openSheet
        )
    }
}

@Composable
fun DisplayCoursesAssignedCourseCards(
    viewModel: ReportingAssignedCourseViewModel,
    lazyCoursesPagingItems: LazyPagingItems<AssignmentCardData>,
    isPhone: Boolean,
    enabled: Boolean,
    isManagerActionReasonEnabled: Boolean,
    openSheet: (bottomSheetType: BottomSheetType) -> Unit
) {
    // Cards start ManagerActivity through this launcher; only a RESULT_OK result reloads the list,
    // and any other result leaves the current rows in place.
    val refreshActivityLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            if (it.resultCode == Activity.RESULT_OK)
                lazyCoursesPagingItems.refresh()
        }
    }
    LazyColumn(
        contentPadding = PaddingValues(dimensionResource(R.dimen.margin_8dp)),
        modifier = Modifier.testTag("coursesAssignedCourseList")
    ) {
        // Rows are hidden while the refresh is Loading or has failed, so only the status rows
        // below are shown.
        when (lazyCoursesPagingItems.loadState.refresh) {
            is LoadState.Error,
            is LoadState.Loading -> {
                // Do nothing
            }
            else -> {
                // Display models
                items(lazyCoursesPagingItems) { assignedCourse ->
                    assignedCourse?.let {
                        AssignedCourseCard(
                            model = viewModel,
                            data = assignedCourse,
                            isPhone = isPhone,
                            offerManagerActions = isManagerActionReasonEnabled,
                            enabled = enabled,
                            refreshActivityLauncher = refreshActivityLauncher,
                            openSheet = openSheet
                        )
                    }
                }
            }
        }

        // These status rows follow the same rules as the team list: spinner, error, no results, or
        // an error after a failed page load.
        when (lazyCoursesPagingItems.loadState.refresh) {
            is LoadState.Loading -> {
                item {
                    DisplayLoadingView()
                }
            }

            is LoadState.Error -> {
                // Clearing the flag here stops the pull indicator after a failed refresh; the
                // write happens during composition.
                viewModel.coursesIsRefreshing.value = false
                item { // initial error state
                    UhOhError()
                }
            }
            is LoadState.NotLoading -> {
                viewModel.coursesIsRefreshing.value = false
                // The no-results view is added only after a finished refresh that returned 0
                // items.
                if (lazyCoursesPagingItems.itemCount == 0) {
                    item {
                        DisplayNoResultsView()
                    }
                }
                if (lazyCoursesPagingItems.loadState.append is LoadState.Error) {
                    item {
                        UhOhError()
                    }
                }
            }
            else -> {
                // Only an append error clears the flag and adds an error row; other states add
                // nothing.
                if (lazyCoursesPagingItems.loadState.append is LoadState.Error) {
                    viewModel.coursesIsRefreshing.value = false
                    item {
                        UhOhError()
                    }
                }
            }
        }
    }
}

@Composable
private fun AssignedCourseCard(
    model: ReportingAssignedCourseViewModel,
    data: AssignmentCardData,
    isPhone: Boolean,
    enabled: Boolean,
    offerManagerActions: Boolean,
    refreshActivityLauncher: ActivityResultLauncher<Intent>,
    openSheet: (bottomSheetType: BottomSheetType) -> Unit
) {
    val context = LocalContext.current

    Card(
        modifier = Modifier
            .padding(
                dimensionResource(R.dimen.margin_8dp)
            )
            .fillMaxWidth()
            .clickable(enabled = enabled) {
                // The intent carries a ReportingCourseData that pairs this card's assignedCourseId
                // with the view model's teamId, under the "REPORTING_COURSE_DATA" key.
                val getReportingCourseDataIntent =
                    Intent(context, ManagerActivity::class.java)
                getReportingCourseDataIntent.putExtra(
                    "REPORTING_COURSE_DATA",
                    ReportingCourseData(
                        assignedCourseId = data.assignedCourseId,
                        teamId = model.teamId
                    )
                )
                // Exactly one TEAM_ROLE extra is set: the MANAGER role when isUserManager is true
                // for this card, and the SUPERVISOR role otherwise.
                if (data.isUserManager) {
                    getReportingCourseDataIntent.putExtra(
                        "TEAM_ROLE",
                        Role.MANAGER.role
                    )
                } else {
                    getReportingCourseDataIntent.putExtra(
                        "TEAM_ROLE",
                        Role.SUPERVISOR.role
                    )
                }
                // Launching through the list's launcher sends ManagerActivity's result back to
                // DisplayCoursesAssignedCourseCards, which refreshes on RESULT_OK.
                refreshActivityLauncher.launch(getReportingCourseDataIntent)
            },
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(R.dimen.margin_2dp))
    ) {
        Row {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterVertically)
            ) {
                // The whole card is clickable only when enabled is true, while the inner content
                // receives the same value as deviceConnected for its menu.
                DisplayCourseAssignedCourseItem(
                    assignedCourseDataDetails = data,
                    viewModel = model,
                    offerManagerActions = offerManagerActions,
                    isPhone = isPhone,
                    deviceConnected = enabled,
                    openSheet = openSheet
                )
            }
        }
    }
}

@Composable
fun DisplayCourseAssignedCourseItem(
    assignedCourseDataDetails: AssignmentCardData,
    viewModel: ReportingAssignedCourseViewModel,
    offerManagerActions: Boolean,
    isPhone: Boolean,
    deviceConnected: Boolean,
    openSheet: (bottomSheetType: BottomSheetType) -> Unit
) {
    // Defaults to true, so due-date details show until the LiveData says otherwise.
    val dueDateEnabled by viewModel.dueDatesEnabled.observeAsState(true)

    AssignedCourseContent(
        assignedCourseDataDetails,
        dueDateEnabled = dueDateEnabled
    ) {
        // The trailing slot holds the more-options control only when manager actions are offered;
        // otherwise the slot stays empty.
        if (offerManagerActions) {
            AddMoreOptions(
                isPhone = isPhone,
                deviceConnected = deviceConnected,
                viewModel = viewModel,
                assignedCourseDataDetails = assignedCourseDataDetails,
                openSheet = openSheet
            )
        }
    }
}

@Composable
fun AddMoreOptions(
    isPhone: Boolean,
    deviceConnected: Boolean,
    viewModel: ReportingAssignedCourseViewModel,
    assignedCourseDataDetails: AssignmentCardData,
    openSheet: (bottomSheetType: BottomSheetType) -> Unit
) {
    // The view model holds the card whose menu is open, or null. A card shows its menu expanded
    // when that card's assignedCourseId matches the stored one.
    val learnerMoreOptionsExpanded by viewModel.learnerMoreOptionsExpanded.observeAsState(null)
    // The mark-complete entry stays hidden until the LiveData reports that it should be shown.
    val shouldShowMarkCompleteOption by viewModel.shouldShowMarkCompleteOption.observeAsState(false)
    MoreOptionsSetting(
        isPhone = isPhone,
        expanded = learnerMoreOptionsExpanded?.assignedCourseId ==
            assignedCourseDataDetails.assignedCourseId,
        enabled = deviceConnected,
        onMoreMenuClicked = {
            if (it) viewModel.onLearnerMoreMenuStateUpdate(assignedCourseDataDetails) else viewModel.onLearnerMoreMenuStateUpdate(
                assignedCourseDataDetails = null
            )
        },
        onMoreOptionClick = {
            when (it) {
                ManagerActionMoreOption.DELETE -> {
                    viewModel.deleteOptionSelected(assignedCourseDataDetails)
                }
                ManagerActionMoreOption.MARK_COMPLETE -> {
                    viewModel.markCompleteOptionSelected(assignedCourseDataDetails)
                }
                else -> {}
            }
            viewModel.learnerMoreOptionsExpanded.value = null
        },
        shouldShowMarkComplete = shouldShowMarkCompleteOption,
        onClick = {
            viewModel.showLearnerDetailsMoreOptions(assignedCourseDataDetails)
            openSheet.invoke(BottomSheetType.MORE_OPTIONS)
        }
    )
}
