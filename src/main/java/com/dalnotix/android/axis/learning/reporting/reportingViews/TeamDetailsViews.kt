/*
 * Builds the Compose screens of a team report: a header with the team's name, member count,
 * completion bar and manage or view action; a switchable list of the team's members or courses;
 * and an assign-course floating button. All of them read paging flows and flags from
 * ReportingViewModel. The lists set the view model's refreshing flags back to false once a Paging
 * refresh ends, and their scroll position sets the FAB extended flags. Refreshes start from
 * pull-to-refresh or from activity results. On RESULT_OK the header and FAB launchers refresh both
 * paged lists and set both refreshing flags to true. Each composable calls
 * collectAsLazyPagingItems on the view model's flows itself.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import com.dalnotix.android.axis.learning.compose.UhOhError
import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import androidx.paging.compose.itemsIndexed
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.LinearProgressIndicatorView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.AssignCourseFabState
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.TeamDetailsReportType
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithHiddenCompletion
import com.dalnotix.android.axis.learning.reporting.ReportingViewModel
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.api.FieldReportTeamCourseDetails
import com.dalnotix.api.LearnerCourseReportData
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlin.math.roundToInt

/**
 * Draws the team summary header from teamData. Clicks go to manageTeamInterface, to the activity
 * launcher below, or to the view model through the past-due card, and enabled gates every click in
 * it.
 */
@Composable
fun DisplayTeamDetails(
    teamData: FieldReportTeamDetailsWithHiddenCompletion,
    isUserManager: Boolean,
    reportingViewModel: ReportingViewModel,
    manageTeamInterface: ManageTeamInterface,
    dueDateEnabled: Boolean,
    enabled: Boolean,
) {
    // Both lists are collected here only so the activity result can refresh them; this composable
    // renders neither list.
    val lazyCoursesPagingItems =
        reportingViewModel.reportingTeamCourses.collectAsLazyPagingItems()

    val lazyMembersPagingItems =
        reportingViewModel.reportingTeamMembers.collectAsLazyPagingItems()

    // Launcher handed to manageTeamInterface.manageTeam. Only RESULT_OK triggers a reload; any
    // other result code leaves the screen as it is.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // The user context, both paged lists and the header's team details are reloaded.
                // Both refreshing flags go true so the pull-to-refresh spinners show until the
                // list composables see the refresh finish and clear them.
                manageTeamInterface.refreshUserContext()
                lazyCoursesPagingItems.refresh()
                lazyMembersPagingItems.refresh()
                reportingViewModel.getSelectedTeamDetails()
                reportingViewModel.coursesIsRefreshing.value = true
                reportingViewModel.membersIsRefreshing.value = true
            }
        }
    val progressColor = colorResource(id = remember { getProgressColor(teamData.completionPercentage) })
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = teamData.teamName,
            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_8dp)),
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
        // memberCount is passed twice: the first picks the plural form, the second fills the
        // number into the format. In English, 1 selects the "one" form and 5 the "other" form.
        Text(
            text = LocalContext.current.resources.getQuantityString(
                R.plurals.team_course_member_count,
                teamData.memberCount,
                teamData.memberCount
            ),
            color = colorResource(id = R.color.neutral_600),
            fontSize = 14.sp
        )

        // completionPercentage is on a 0–100 scale while the bar takes 0–1. For example, 72.6
        // gives a fill of 0.726, and the label shows the rounded value 73.
        LinearProgressIndicatorView(
            progress = teamData.completionPercentage.toFloat() / 100,
            progressBarColor = progressColor,
            progressText = stringResource(
                R.string.manager_detail_item_progress_text,
                teamData.completionPercentage.roundToInt()
            )
        )
        // The totals use the same color as the bar, so the text and the bar share one completion
        // color band.
        Text(
            text = stringResource(
                R.string.teams_assignments_completed,
                teamData.totalCompleted,
                teamData.totalAssigned
            ),
            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_4dp)),
            color = progressColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        // Managers open the manage action through the launcher, so a successful result reloads the
        // screen. viewTeam is called without the launcher, so this composable's result handler
        // plays no part there.
        Text(
            text = if (isUserManager) stringResource(R.string.manage_team) else stringResource(
                R.string.view_team
            ),
            modifier = Modifier.padding(8.dp)
                .clickable(enabled = enabled) {
                    // The analytics event is logged before the action starts, always with the
                    // "expanded" label for these two buttons.
                    if (isUserManager) {
                        (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                            EventTypes.MANAGE_TEAMS_EVENTS,ManageTeamsEvents.MANAGE_TEAM_BUTTON.lookupKey,
                            "expanded"
                        )
                        manageTeamInterface.manageTeam(launcher)
                    } else {
                        (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                            EventTypes.MANAGE_TEAMS_EVENTS,ManageTeamsEvents.VIEW_TEAM_BUTTON.lookupKey,
                            "expanded"
                        )
                        manageTeamInterface.viewTeam()
                    }
                },
            color = colorResource(R.color.action_800),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        // The divider appears when either count is positive, whether or not due dates are enabled.
        // With both counts at zero it is omitted.
        if (teamData.pastDueCount > 0 || teamData.dueSoonCount > 0) {
            Divider(
                color = colorResource(id = R.color.neutral_300),
                thickness = 1.dp,
            )
        }
        // The past-due card is composed only when the due-date feature is on. Its click sends the
        // team's id and name to the view model.
        if (dueDateEnabled) {
            PastDueCard(
                pastDueCount = teamData.pastDueCount,
                dueSoonCount = teamData.dueSoonCount,
                enabled = enabled,
                isTeamDetailsScreen = true
            ) {
                reportingViewModel.onTeamPastDueCardClicked(
                    TeamDetails(teamData.teamId, teamData.teamName)
                )
            }
        }
    }
}

/**
 * Renders the team courses or team members list based on the [reportingViewModel]'s selected
 * report type.
 */
@Composable
fun DisplayTeamDetailsList(
    reportingViewModel: ReportingViewModel,
    isUserManager: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,
) {
    // LiveData has no value until it emits, so MEMBERS is the initial type and the members list is
    // shown first.
    val teamDetailsReportType by reportingViewModel.selectedReportType.observeAsState(
        TeamDetailsReportType.MEMBERS
    )

    // These flags are driven from two sides: onRefresh and activity results set them true, and the
    // list composables set them false when their Paging refresh ends.
    val teamCoursesIsRefreshing by reportingViewModel.coursesIsRefreshing.collectAsState()
    val teamMembersIsRefreshing by reportingViewModel.membersIsRefreshing.collectAsState()

    val lazyCoursesPagingItems =
        reportingViewModel.reportingTeamCourses.collectAsLazyPagingItems()

    val lazyMembersPagingItems =
        reportingViewModel.reportingTeamMembers.collectAsLazyPagingItems()

    // AnimatedContent keys on the report type, so switching between members and courses animates
    // one list out and the other in. Any type other than MEMBERS falls into the else branch and
    // shows courses.
    AnimatedContent(teamDetailsReportType) { reportType ->
        when (reportType) {
            TeamDetailsReportType.MEMBERS -> {
                // Pull-to-refresh restarts the members paging source and raises the members flag
                // at once. The indicator stays visible until DisplayMembersListCard sees the
                // refresh leave the Loading state.
                SwipeRefresh(
                    state = rememberSwipeRefreshState(teamMembersIsRefreshing),
                    onRefresh = {
                        lazyMembersPagingItems.refresh()
                        reportingViewModel.membersIsRefreshing.value = true
                    },
                    indicator = { state, trigger ->
                        SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
                    }
                ) {
                    DisplayMembersListCard(
                        reportingViewModel,
                        isUserManager,
                        dueDateEnabled,
                        enabled,
                    )
                }
            }

            else -> {
                // Same pattern as the members branch, but tied to the course list and
                // coursesIsRefreshing.
                SwipeRefresh(
                    state = rememberSwipeRefreshState(teamCoursesIsRefreshing),
                    onRefresh = {
                        lazyCoursesPagingItems.refresh()
                        reportingViewModel.coursesIsRefreshing.value = true
                    },
                    indicator = { state, trigger ->
                        SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
                    }
                ) {
                    DisplayCoursesListCard(
                        reportingViewModel,
                        dueDateEnabled,
                        enabled,
                    )
                }
            }
        }
    }
}

/**
 * Renders the paged team members in a lazy list and maps the Paging load states to loading, error
 * and empty views. It also reports whether the list is scrolled, which feeds the members FAB flag.
 */
@Composable
fun DisplayMembersListCard(
    reportingViewModel: ReportingViewModel,
    isUserManager: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,
) {
    val teamsReportPagingItems = reportingViewModel.reportingTeamMembers.collectAsLazyPagingItems()
    val listState = rememberLazyListState()
    // derivedStateOf limits recomposition to changes of the boolean rather than every scroll
    // pixel. The offset is measured within the first visible item. The flag is therefore true at
    // the very top, and also whenever a later item sits exactly at the top edge, e.g. index 3 with
    // offset 0.
    val isExtended by remember(listState) {
        derivedStateOf {
            listState.firstVisibleItemScrollOffset == 0
        }
    }
    // Written during composition on every pass, so the view model holds the latest value from this
    // list.
    reportingViewModel.membersFabExtended.value = isExtended
    LazyColumn(
        modifier = Modifier.testTag("membersList"),
        state = listState,
        contentPadding = PaddingValues(dimensionResource(id = R.dimen.margin_8dp))
    ) {
        // Rows are left out while a refresh is loading or has failed, so the loading or error view
        // below stands alone instead of following stale rows.
        if (teamsReportPagingItems.loadState.refresh !is LoadState.Loading &&
            teamsReportPagingItems.loadState.refresh !is LoadState.Error
        ) {
            // Each row is built by MemberItemContent. Its returned lambda is called with this item
            // scope, the row index and the member, which may be null.
            itemsIndexed(teamsReportPagingItems) { index, memberData ->
                MemberItemContent(enabled, reportingViewModel, isUserManager, dueDateEnabled)(this, index, memberData)
            }
        }

        when {
            // The branches are checked in order, and only the first match adds an item. A loading
            // refresh shows the spinner and leaves the refreshing flag unchanged, so a
            // pull-to-refresh keeps its indicator.
            teamsReportPagingItems.loadState.refresh is LoadState.Loading -> item {
                DisplayLoadingView()
            }

            // A failed refresh clears the refreshing flag, which stops the swipe indicator, and
            // shows the error view in place of the rows.
            teamsReportPagingItems.loadState.refresh is LoadState.Error -> {
                reportingViewModel.membersIsRefreshing.value = false
                item { UhOhError() }
            }

            // A finished refresh clears the flag, and the empty view is added only when zero
            // members loaded. Example: refresh NotLoading with append Error skips this branch and
            // reaches the next one.
            teamsReportPagingItems.loadState.refresh is LoadState.NotLoading && teamsReportPagingItems.loadState.append !is LoadState.Error -> {
                reportingViewModel.membersIsRefreshing.value = false
                if (teamsReportPagingItems.itemCount == 0) {
                    item { DisplayNoResultsView() }
                }
            }

            // Reached only when refresh is not Loading or Error and a later page failed, so the
            // error view is appended after the rows already loaded.
            teamsReportPagingItems.loadState.append is LoadState.Error -> {
                reportingViewModel.membersIsRefreshing.value = false
                item { UhOhError() }
            }
        }
    }
}


/**
 * Renders a list of courses assigned to a team.
 * Handles the loading and error states of the team courses list.
 */
@Composable
fun DisplayCoursesListCard(
    reportingViewModel: ReportingViewModel,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    // Mirrors DisplayMembersListCard, using the course flow, coursesFabExtended and
    // coursesIsRefreshing, with cards built here as rows.
    val teamsReportPagingItems = reportingViewModel.reportingTeamCourses.collectAsLazyPagingItems()
    val listState = rememberLazyListState()
    // True only while the first visible item has a scroll offset of zero; derivedStateOf
    // recomposes only when it flips.
    val isExtended by remember(listState) {
        derivedStateOf {
            listState.firstVisibleItemScrollOffset == 0
        }
    }
    reportingViewModel.coursesFabExtended.value = isExtended
    LazyColumn(
        modifier = Modifier.testTag("coursesList"),
        state = listState,
        contentPadding = PaddingValues(dimensionResource(id = R.dimen.margin_8dp))
    ) {
        if (teamsReportPagingItems.loadState.refresh !is LoadState.Loading &&
            teamsReportPagingItems.loadState.refresh !is LoadState.Error
        ) {
            // Rows that are still null placeholders are skipped, so nothing is drawn for them
            // until the data arrives.
            items(teamsReportPagingItems) { courseData ->
                if (courseData != null) {
                    // Tapping a card passes its course to onCourseSelected. Setting enabled to
                    // false turns off this click and the past-due click together.
                    Card(
                        modifier = Modifier.padding(dimensionResource(R.dimen.margin_8dp)).fillMaxWidth()
                            .clickable(enabled) { reportingViewModel.onCourseSelected(courseData) },
                        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(R.dimen.margin_2dp)),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(Modifier.padding(dimensionResource(R.dimen.margin_16dp))) { DisplayMembersCourseDetails(courseData) }
                        if (dueDateEnabled) {
                            // The past-due card inside the course card reports the same course to
                            // onPastDueCourseSelected instead of onCourseSelected.
                            PastDueCard(courseData.pastDueCount, courseData.dueSoonCount, enabled) {
                                reportingViewModel.onPastDueCourseSelected(courseData)
                            }
                        }
                    }
                }
            }
        }

        when {
            // Same ordered load-state handling as the members list. A loading refresh shows the
            // spinner. A failed refresh or failed append clears coursesIsRefreshing and shows the
            // error view.
            teamsReportPagingItems.loadState.refresh is LoadState.Loading -> item {
                DisplayLoadingView()
            }

            teamsReportPagingItems.loadState.refresh is LoadState.Error -> {
                reportingViewModel.coursesIsRefreshing.value = false
                item { UhOhError() }
            }

            // itemCount includes placeholders, so the empty view appears only when the paging
            // source returned no courses at all.
            teamsReportPagingItems.loadState.refresh is LoadState.NotLoading && teamsReportPagingItems.loadState.append !is LoadState.Error -> {
                reportingViewModel.coursesIsRefreshing.value = false
                if (teamsReportPagingItems.itemCount == 0) {
                    item { DisplayNoResultsView() }
                }
            }

            teamsReportPagingItems.loadState.append is LoadState.Error -> {
                reportingViewModel.coursesIsRefreshing.value = false
                item { UhOhError() }
            }
        }
    }
}

/**
 * Renders the corresponding team course's details, such as course name,
 * course completion percentage, and the quantity of completed and assigned items.
 */
@Composable
fun DisplayMembersCourseDetails(memberCourseData: FieldReportTeamCourseDetails) {
    // Color resource picked by getProgressColor from the course's completion percentage, used for
    // both the bar and the totals text.
    val progressColor = colorResource(id = getProgressColor(memberCourseData.completionPercentage))
    // IntrinsicSize.Min sizes the row to its children's minimum intrinsic height, so the color
    // strip and the course name share one bounded row.
    Row(modifier = Modifier.height(IntrinsicSize.Min)
        .fillMaxWidth()
    ) {
        val coverColor = memberCourseData.coverColor
        // Courses without a cover color show no strip, and the name starts at the row's edge.
        if (coverColor != null) {
            // android.graphics.Color.parseColor throws IllegalArgumentException for a string it
            // cannot parse, so coverColor must be in a form it accepts, such as "#RRGGBB" or
            // "#AARRGGBB".
            Divider(
                modifier = Modifier.padding(end = dimensionResource(id = R.dimen.margin_8dp))
                    .height(dimensionResource(id = R.dimen.course_color_indicator_height))
                    .width(4.dp),
                color = Color(android.graphics.Color.parseColor(coverColor))
            )
        }
        Text(
            text = memberCourseData.courseName,
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
    }

    // Same 0–100 to 0–1 conversion as the header: 45.5 fills 0.455 of the bar, and roundToInt
    // prints 46.
    LinearProgressIndicatorView(
        progress = memberCourseData.completionPercentage.toFloat() / 100,
        progressBarColor = progressColor,
        progressText = stringResource(
            R.string.manager_detail_item_progress_text,
            memberCourseData.completionPercentage.roundToInt()
        )
    )
    Text(
        text = stringResource(
            R.string.teams_assignments_completed,
            memberCourseData.totalCompleted,
            memberCourseData.totalAssigned
        ),
        modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_8dp)),
        color = progressColor,
        fontSize = 14.sp
    )
}

/**
 * Renders the learner details, such as the learner name, course completion percentage,
 * and the quantity of assigned-to and completed courses.
 */
@Composable
fun DisplayMemberDetails(memberData: LearnerCourseReportData) {
    // The name is read from memberData itself, while the percentage and totals come from its
    // nested learnerData.
    val progressColor = colorResource(id = getProgressColor(memberData.learnerData.completionPercentage))
    Text(
        text = memberData.learnerName,
        color = colorResource(id = R.color.neutral_900),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3
    )
    // Bar fill and label follow the same rule as the course rows; e.g. 100.0 fills the whole bar
    // and prints 100.
    LinearProgressIndicatorView(
        progress = memberData.learnerData.completionPercentage.toFloat() / 100,
        progressBarColor = progressColor,
        progressText = stringResource(
            R.string.manager_detail_item_progress_text,
            memberData.learnerData.completionPercentage.roundToInt()
        )
    )
    Text(
        text = stringResource(
            R.string.teams_assignments_completed,
            memberData.learnerData.totalCompleted,
            memberData.learnerData.totalAssigned
        ),
        modifier = Modifier.padding(top = dimensionResource(id = R.dimen.margin_8dp)),
        color = progressColor,
        fontSize = 14.sp
    )
}

/**
 * Shows a card holding only an OK button while showDialog is true. The caller owns the state. The
 * OK button and a dismiss request (back press or outside tap) both set it false, which removes the
 * dialog on the next composition.
 */
@Composable
fun DisplayAssignCourseSuccessDialog(showDialog: MutableState<Boolean>) {
    if (showDialog.value) {
        Dialog(onDismissRequest = { showDialog.value = false }) {
            Card(
                shape = RectangleShape,
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                TextButton(onClick = { showDialog.value = false }) {
                    Text(text = stringResource(android.R.string.ok))
                }
            }
        }
    }

}

/**
 * Renders the assign-course button only while showAssignCourseFab is Show; the initial Hide keeps
 * it hidden until the LiveData emits. A successful assign activity refreshes both lists and the
 * team card, then opens the success dialog. Phones get one button whose label toggles; tablets
 * switch between an extended and a small button.
 */
@Composable
fun DisplayFab(
    reportingViewModel: ReportingViewModel,
    learningViewModel: LearningViewModel,
    isPhone: Boolean,
    fabInterface: FabInterface
) {
    val showFabState by learningViewModel.showAssignCourseFab.observeAsState(initial = AssignCourseFabState.Hide)
    if (showFabState is AssignCourseFabState.Show) {
        // fabExtended starts as true, so the button is drawn extended until the view model's
        // LiveData gives a value.
        val fabExtended = reportingViewModel.fabExtended.observeAsState(initial = true)
        val context = LocalContext.current
        // These collections exist so the result callback can refresh them; the lists on screen
        // collect the same flows on their own.
        val teamsReportPagingItems =
            reportingViewModel.reportingTeamCourses.collectAsLazyPagingItems()

        val lazyMembersPagingItems =
            reportingViewModel.reportingTeamMembers.collectAsLazyPagingItems()

        val showAssignCourseSuccessDialog = remember { mutableStateOf(false) }
        LaunchedEffect(fabExtended) {
            snapshotFlow { fabExtended.value }
                .distinctUntilChanged()
                .collect { }
        }
        // Only RESULT_OK reloads. The refreshing flags go true so the list spinners show until the
        // lists finish refreshing, the team card data is requested again and the success dialog is
        // opened.
        val launcher =
            rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    teamsReportPagingItems.refresh()
                    lazyMembersPagingItems.refresh()
                    reportingViewModel.coursesIsRefreshing.value = true
                    reportingViewModel.membersIsRefreshing.value = true
                    reportingViewModel.refreshTeamCardData()
                    showAssignCourseSuccessDialog.value = true
                }
            }
        // Composed on every pass but draws only while its state is true, so it appears once the
        // launcher callback sets it.
        DisplayAssignCourseSuccessDialog(showAssignCourseSuccessDialog)
        if (isPhone) {
            // The analytics label records whether the button was extended at the moment of the
            // click. The handler then passes the launcher to fabInterface.
            DisplayPhoneFab(fabExtended.value) {
                (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                    EventTypes.MANAGE_TEAMS_EVENTS,ManageTeamsEvents.ASSIGN_COURSE_BUTTON.lookupKey,
                    if (fabExtended.value) "expanded" else "collapsed"
                )
                fabInterface.handleFabClick(launcher)
            }
        } else {
            // On tablets the extended flag picks between two separate buttons rather than changing
            // one button's text, and each button logs its own fixed label.
            if (fabExtended.value) {
                DisplayTabletExtendedFab {
                    (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                        EventTypes.MANAGE_TEAMS_EVENTS,ManageTeamsEvents.ASSIGN_COURSE_BUTTON.lookupKey,
                        "expanded"
                    )
                    fabInterface.handleFabClick(launcher)
                }
            } else {
                DisplayTabletShrinkFab {
                    (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                        EventTypes.MANAGE_TEAMS_EVENTS,ManageTeamsEvents.ASSIGN_COURSE_BUTTON.lookupKey,
                        "collapsed"
                    )
                    fabInterface.handleFabClick(launcher)
                }
            }
        }
    }
}

/**
 * Pins the button to the bottom-end corner with only vertical padding, so it meets the end edge of
 * the screen. To match, its shape rounds the start corners by 50 percent and leaves the end
 * corners square. The label shows only when displayText is true; the icon always shows.
 */
@Composable
fun DisplayPhoneFab(displayText: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.BottomEnd
    ) {
        CustomExtendedFloatingActionButton(
            text = {
                Text(
                    text = if (displayText) stringResource(R.string.assign_course) else "",
                    color = colorResource(id = R.color.assign_course_fab_blue),
                    fontWeight = FontWeight.Bold
                )
            },
            onClick = onClick,
            icon = {
                Icon(
                    painter = painterResource(id = R.drawable.ic_add),
                    contentDescription = null
                )
            },
            shape = RoundedCornerShape(
                topStart = CornerSize(50),
                topEnd = CornerSize(0),
                bottomEnd = CornerSize(0),
                bottomStart = CornerSize(50)
            ),
            backgroundColor = colorResource(R.color.action_50)
        )
    }
}

@Composable
fun DisplayTabletExtendedFab(onClick: () -> Unit) {
    // Centered at the bottom with 16dp padding on every side, showing only the assign-course
    // label.
    Box(
        modifier = Modifier.fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        ExtendedFloatingActionButton(
            onClick = onClick,
            containerColor = colorResource(id = R.color.assign_course_fab_blue)
        ) {
            Text(text = stringResource(R.string.assign_course))
        }
    }
}

@Composable
fun DisplayTabletShrinkFab(onClick: () -> Unit) {
    // Collapsed tablet form: an icon-only button at the bottom-end corner with the same 16dp
    // inset.
    Box(
        modifier = Modifier.fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.BottomEnd
    ) {
        FloatingActionButton(
            onClick = onClick,
            containerColor = colorResource(id = R.color.assign_course_fab_blue)
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_add),
                contentDescription = null
            )
        }
    }
}

/**
 * Floating button with a pill shape by default (the small theme shape with 50 percent corners) and
 * a 48dp minimum width and height. With no icon it shows only the text; with one it lays out icon,
 * a 12dp gap, then text in a centered row.
 */
@Composable
fun CustomExtendedFloatingActionButton(
    text: @Composable () -> Unit,
    onClick: () -> Unit,
    icon: (@Composable () -> Unit)? = null,
    shape: Shape = MaterialTheme.shapes.small.copy(CornerSize(percent = 50)),
    backgroundColor: Color = MaterialTheme.colorScheme.primary
) {
    FloatingActionButton(
        onClick = onClick,
        modifier = Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp),
        shape = shape,
        containerColor = backgroundColor,
        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 8.dp),
        interactionSource = remember { MutableInteractionSource() },
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            if (icon == null) {
                text()
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    icon()
                    Spacer(modifier = Modifier.width(12.dp))
                    text()
                }
            }
        }
    }
}
