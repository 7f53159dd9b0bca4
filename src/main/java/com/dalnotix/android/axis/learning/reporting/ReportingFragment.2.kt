package com.dalnotix.android.axis.learning.reporting

import android.annotation.SuppressLint
import android.view.View
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.ApprovalsSeenStateData
import com.dalnotix.android.axis.learning.FieldReportType
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.compose.ReportingEmpty
import com.dalnotix.android.axis.learning.compose.ReportingError
import com.dalnotix.android.axis.learning.compose.TeamItemCard
import com.dalnotix.android.axis.learning.reporting.reportingViews.CourseReportingSettings
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.learning.reporting.reportingViews.TeamReportingSettings
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import app.databinding.CriticalAlertsItemBinding

@androidx.compose.runtime.Composable
fun ApprovalItem(
    approvalWithSeenState: ApprovalsSeenStateData,
    onItemClick: (ApprovalsSeenStateData) -> Unit
) {
    val context = LocalContext.current
    AndroidViewBinding(
        factory = CriticalAlertsItemBinding::inflate
    ) {
        // When both update and ugcData are set, the ugcData block runs second, so its message and
        // date overwrite the ones written here.
        approvalWithSeenState.update?.let {
            alertMessage.text = FormatHtmlString.fromHtml(
                it.getCriticalMessage(context.resources)
            )
            alertDate.text = it.date
        }
        approvalWithSeenState.ugcData?.let {
            // More than one step picks the plural message. An empty or single-step list picks the
            // singular one.
            alertMessage.text =
                if (it.stepsData.size > 1) context.getString(
                    R.string.ugc_approvals_multiple_steps_message,
                    it.learnerName
                ) else context.getString(R.string.ugc_approvals_step_message, it.learnerName)


            // Uses the last step, in list order, that has a lastUpdatedTime. If no step has one,
            // null is passed to the formatter. For steps with times [t1, null, t3], t3 is used.
            alertDate.text = CourseDetailsUtils().getFormattedTimeFromLong(
                it.stepsData.filter { step -> step.lastUpdatedTime != null }.lastOrNull()?.lastUpdatedTime?.toDate()?.time
            )
        }

        // The dot marks an unseen approval and is hidden once seenState is true.
        circleIcon.visibility =
            if (approvalWithSeenState.seenState) View.GONE else View.VISIBLE

        // The update block can run again on recomposition, so the listener is set here each time
        // and always captures the current item.
        root.setOnClickListener { onItemClick(approvalWithSeenState) }
    }
}

@SuppressLint("UnusedContentLambdaTargetStateParameter")
@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
fun ManageScreen(
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel,
    isPhone: Boolean,
    toggleState: String,
    shouldShowApproval: Boolean,
    enabled: Boolean,
    approvalListLoadingState: NetworkState,
    approvalData: List<ApprovalsSeenStateData>? = null,
    refreshApprovalList: () -> Unit,
    padding: PaddingValues,
    onToggleStateChange: (Boolean, Int) -> Unit,
    onApprovalItemClick: (ApprovalsSeenStateData) -> Unit
) {
    // Defaults to true until the LiveData has a value, so due-date controls show before the first
    // emission.
    val dueDateEnabled by fieldReportingViewModel.dueDatesEnabled.observeAsState(true)
    Column(
        modifier = Modifier.padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DisplayManageTeamsToggleButtons(
            toggleState,
            shouldShowApproval
        ) {
            // The toggle callback only reports an index; shouldShowApproval is passed along so the
            // caller knows whether the approvals tab exists.
            onToggleStateChange(shouldShowApproval, it)
        }

        AnimatedContent(
            targetState = toggleState
        ) {
            when (it) {
                FieldReportType.TEAMS.type -> {
                    TeamsListView(
                        fieldReportingViewModel,
                        learningViewModel,
                        isPhone,
                        dueDateEnabled,
                        enabled
                    )
                }

                FieldReportType.COURSES.type -> {
                    CoursesListView(
                        fieldReportingViewModel,
                        isPhone,
                        dueDateEnabled,
                        enabled
                    )

                }

                else -> {
                    ApprovalList(
                        approvalData,
                        approvalListLoadingState,
                        onApprovalItemClick,
                        refreshApprovalList
                    )
                }
            }
        }
    }
}

@androidx.compose.runtime.Composable
private fun SettingsWithSearch(
    showSearch: Boolean,
    deviceConnected: Boolean,
    onSearchClick: () -> Unit,
    searchHint: Int,
    searchViewData: SearchViewInterface,
    content: @androidx.compose.runtime.Composable () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The search bar is omitted entirely when showSearch is false, and content sits directly
        // at the top.
        if (showSearch) {
            DisplaySearchView(
                false,
                deviceConnected,
                searchViewData = searchViewData,
                onSearchClick = onSearchClick,
                searchHint = searchHint
            )
        }
        Box(
            modifier = Modifier
        ) {
            content()
        }
    }
}

@androidx.compose.runtime.Composable
private fun TeamSettingsWithSearch(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    showSearch: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    SettingsWithSearch(
        showSearch = showSearch,
        deviceConnected = enabled,
        onSearchClick = fieldReportingViewModel::showTeamSearch,
        searchHint = R.string.search_hint_teams,
        searchViewData = object : SearchViewInterface {
            override fun setSearchQuery(query: String) {
                fieldReportingViewModel.setTeamSearchQuery(query)
            }
        }
    ) {
        TeamReportingSettings(fieldReportingViewModel, isPhone, dueDateEnabled, enabled)

    }
}

@androidx.compose.runtime.Composable
private fun CourseSettingsWithSearch(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    showSearch: Boolean
) {
    SettingsWithSearch(
        showSearch = showSearch,
        deviceConnected = enabled,
        onSearchClick = { fieldReportingViewModel.showCourseSearch() },
        searchHint = R.string.search_hint_courses,
        searchViewData = object : SearchViewInterface {
            override fun setSearchQuery(query: String) {
                fieldReportingViewModel.setCourseSearchQuery(query)
            }
        }
    ) {
        // This observes the flag itself, with the same default of true, instead of taking it as a
        // parameter like the team variant.
        val antiSpamDueDate by fieldReportingViewModel.dueDatesEnabled.observeAsState(true)
        CourseReportingSettings(fieldReportingViewModel, isPhone, antiSpamDueDate, enabled)
    }
}

@androidx.compose.runtime.Composable
fun TeamsListView(
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    val lazyPagingItems = fieldReportingViewModel.reportingTeams.collectAsLazyPagingItems()
    val isRefreshing by fieldReportingViewModel.fieldReportTeamsIsRefreshing.collectAsState()

    Box {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing),
            onRefresh = {
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = true
                if (fieldReportingViewModel.fieldReportingTeamQueryData.value != null) {
                    lazyPagingItems.refresh()
                }
            },
            indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
        ) {
            DisplayPagingTeamsList(
                lazyPagingItems, fieldReportingViewModel, learningViewModel, isPhone, dueDateEnabled, enabled
            )
        }
    }
}

@androidx.compose.runtime.Composable
fun CoursesListView(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    val lazyPagingItems = fieldReportingViewModel.reportingCourses.collectAsLazyPagingItems()
    val isRefreshing by fieldReportingViewModel.fieldReportCoursesIsRefreshing.collectAsState()

    Box {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing),
            onRefresh = {
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = true
                if (fieldReportingViewModel.fieldReportingCoursesQueryData.value != null) {
                    lazyPagingItems.refresh()
                }
            },
            indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
        ) {
            DisplayPagingCoursesList(
                lazyPagingItems = lazyPagingItems,
                fieldReportingViewModel = fieldReportingViewModel,
                onCourseSelected = {},
                onDueDatesClick = {},
                isPhone, dueDateEnabled, enabled
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
fun DisplayPagingTeamsList(
    lazyPagingItems: LazyPagingItems<FieldReportTeamDetailsWithHiddenCompletion>,
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,

) {
    LazyColumn(
        Modifier.testTag("manageTeamsList"),
        contentPadding = PaddingValues(
            dimensionResource(R.dimen.margin_8dp)
        )
    ) {
        // Header and items only while the refresh is neither loading nor failed
        if (lazyPagingItems.loadState.refresh !is LoadState.Loading && lazyPagingItems.loadState.refresh !is LoadState.Error) {
            // A fixed key is enough because only one sticky header is ever added to this list.
            stickyHeader(key = "sticky") {
                TeamListHeader(fieldReportingViewModel, isPhone, lazyPagingItems, dueDateEnabled, enabled)
            }
            // Items are keyed by teamId, so a teamId repeated across pages makes LazyColumn throw
            // on the duplicate key. The key also keeps item state with the team when pages shift.
            items(lazyPagingItems, key = { it.teamId }) { team ->
                TeamListItem(
                    team, dueDateEnabled, enabled, fieldReportingViewModel, learningViewModel
                )
            }
        }

        // Load states
        when {
            // The branches are checked in order and only the first match applies.
            lazyPagingItems.loadState.refresh is LoadState.Loading -> {
                item {
                    LoadingScreen()
                }
            }

            lazyPagingItems.loadState.refresh is LoadState.Error -> {
                // This write happens while the list content is being built, so the swipe spinner
                // stops as soon as a refresh error is seen.
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = false
                item {
                    ReportingError()
                }
            }

            lazyPagingItems.loadState.refresh is LoadState.NotLoading -> {
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = false
                // The empty view is only shown after a finished refresh with zero items. The
                // sticky header from above is still drawn over it.
                if (lazyPagingItems.itemCount == 0) {
                    item {
                        ReportingEmpty()
                    }
                }
            }

            lazyPagingItems.loadState.append is LoadState.Error -> {
                //Error state
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = false
                item {
                    ReportingError()
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
fun DisplayPagingCoursesList(
    lazyPagingItems: LazyPagingItems<FieldReportCourseDetailsWithHiddenCompletion>,
    fieldReportingViewModel: FieldReportingViewModel,
    onCourseSelected: (FieldReportCourseDetailsWithHiddenCompletion) -> Unit,
    onDueDatesClick: (CourseDetails) -> Unit,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    LazyColumn(
        Modifier.testTag("manageCoursesList"),
        contentPadding = PaddingValues(
            dimensionResource(R.dimen.margin_8dp)
        )
    ) {
        if (lazyPagingItems.loadState.refresh !is LoadState.Loading && lazyPagingItems.loadState.refresh !is LoadState.Error) {
            stickyHeader(key = "sticky") {
                CourseListHeader(lazyPagingItems, fieldReportingViewModel, isPhone, enabled)
            }

            // No key is given, so course items are identified by position. Inserting or removing a
            // course shifts the remembered state of the items below it.
            items(lazyPagingItems) { course ->
                CourseListItem(
                    course, dueDateEnabled, enabled, onCourseSelected, onDueDatesClick
                )
            }
        }

        // Load states
        when {
            lazyPagingItems.loadState.refresh is LoadState.Loading -> {
                item {
                    LoadingScreen()
                }
            }

            // The courses refresh flag is cleared on a refresh error, the same way as for teams.
            lazyPagingItems.loadState.refresh is LoadState.Error -> {
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = false

                item {
                    ReportingError()
                }
            }

            // On success the courses refresh flag is cleared and, with zero items, the empty view
            // is added under the header.
            lazyPagingItems.loadState.refresh is LoadState.NotLoading -> {
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = false

                if (lazyPagingItems.itemCount == 0) {
                    item {
                        ReportingEmpty()
                    }
                }
            }

            lazyPagingItems.loadState.append is LoadState.Error -> {
                //Error state
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = false
                item {
                    ReportingError()
                }
            }
        }
    }
}

@androidx.compose.runtime.Composable
private fun ShowTeamItem(
    team: FieldReportTeamDetailsWithHiddenCompletion?,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    onTeamsDueDateCardSelectedSelected: (TeamDetails) -> Unit,
    onTeamSelected: (FieldReportTeamDetailsWithHiddenCompletion, String?) -> Unit,
    role: TeamsFeatureRole
) {
    // Null items, such as paging placeholders, render nothing instead of an empty card.
    if (team != null) {
        TeamItemCard(team, dueDateEnabled, enabled,
            {
                onTeamsDueDateCardSelectedSelected(TeamDetails(team.teamId, team.teamName))
            }, {
                // A role is only looked up for ManagerOrSupervisor, keyed by teamId. It is null
                // for other roles or when the team is missing from role.teams.
                onTeamSelected(team, if (role is TeamsFeatureRole.ManagerOrSupervisor) role.teams[team.teamId]?.role else null)
            })
    }
}
