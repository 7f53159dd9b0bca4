/*
 * Renders one course's past-due assignments for a team as a swipe-to-refresh, paged list of
 * learner cards. DisplayTeamDueDatesForCourseData draws the offline banner, the course title and
 * the sort/filter settings, then the list. Both list composables read the same
 * DueDatesForTeamCourseViewModel: its paging flow supplies the cards and its refresh flag drives
 * the spinner. Each card shows name, username, a progress bar, steps and sign-off status. Cards
 * that offer manager actions also get a more-options menu, which writes the selected card back
 * into the view model's selection state.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemsIndexed
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.LinearProgressIndicatorView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.SignOffState
import com.dalnotix.android.axis.learning.teamCoursesDueDatesSortOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.AssignmentStatus
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView
import com.dalnotix.android.axis.learning.reporting.reportingViews.MoreOptionsSetting
import com.dalnotix.android.axis.learning.reporting.reportingViews.PastDueTeamCourseAssignmentSettings
import com.dalnotix.android.axis.learning.repository.AssignmentCardData
import com.dalnotix.android.axis.learning.repository.shouldOfferActions

@Composable
fun DisplayTeamDueDatesForCourseData(
    dueDatesForTeamCourseViewModel: DueDatesForTeamCourseViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    padding: PaddingValues,
    isManagerActionReasonEnabled: Boolean,
    openSheet: (BottomSheetType) -> Unit,
) {
    // The caller's padding wraps the whole column, so the banner, header and list are all inset
    // together.
    Column (modifier = Modifier.padding(padding)){

        DisplayNoInternetBannerContent(enabled)

        // On phones the title fills the width and the settings sit below it; on larger screens the
        // title and settings share one Row.
        if (isPhone) {
            Text(
                text = dueDatesForTeamCourseViewModel.courseName,
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp,bottom = 8.dp),
                color = colorResource(id = R.color.neutral_900),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            PastDueTeamCourseAssignmentSettings(
                model = dueDatesForTeamCourseViewModel,
                sortOptions = teamCoursesDueDatesSortOptions,
                isPhone = isPhone,
                enabled = enabled,
                openSheet = openSheet
            )
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = dueDatesForTeamCourseViewModel.courseName,
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp,bottom = 8.dp),
                    color = colorResource(id = R.color.neutral_900),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                PastDueTeamCourseAssignmentSettings(
                    dueDatesForTeamCourseViewModel,
                    teamCoursesDueDatesSortOptions,
                    isPhone = isPhone,
                    enabled = enabled,
                    openSheet = openSheet
                )
            }
        }

        // The list reads the same view model as the header, so sort and filter changes made in the
        // settings reach it through the paging flow.
        DisplayPastDueAssignmentDetailsList(
            dueDatesForTeamCourseViewModel,
            isPhone,
            enabled,
            isManagerActionReasonEnabled,
            openSheet
        )
    }
}


/**
 * Wraps the card list in SwipeRefresh; a pull gesture refreshes the paged data.
 */
@Composable
fun DisplayPastDueAssignmentDetailsList(
    dueDatesForTeamCourseViewModel: DueDatesForTeamCourseViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    isManagerActionReasonEnabled: Boolean,
    openSheet: (BottomSheetType) -> Unit,
) {

    // The spinner follows the view model's teamDueCoursesIsRefreshing flow rather than the paging
    // load state, so it spins only while that flag is true.
    val isRefreshing by dueDatesForTeamCourseViewModel.teamDueCoursesIsRefreshing.collectAsState()
    val lazyTeamCoursesPagingItems =
        dueDatesForTeamCourseViewModel.pastDueAssignedTeamCourse.collectAsLazyPagingItems()
    // The indicator lambda passes the state and trigger distance straight to the default
    // SwipeRefreshIndicator.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = { lazyTeamCoursesPagingItems.refresh() },
        indicator = { state, refreshTrigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = refreshTrigger)
        },
    ) {
        DisplayTeamCourseListCard(
            dueDatesForTeamCourseViewModel,
            isPhone,
            enabled,
            isManagerActionReasonEnabled,
            openSheet
        )
    }
}

/**
 * Emits one card per loaded assignment, then at most one status row (loading, error or no
 * results), chosen from the paging load states.
 */
@Composable
fun DisplayTeamCourseListCard(
    dueDatesForTeamCourseViewModel: DueDatesForTeamCourseViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    isManagerActionReasonEnabled: Boolean,
    openSheet: (BottomSheetType) -> Unit,
) {

    val lazyCoursesPagingItems =
        dueDatesForTeamCourseViewModel.pastDueAssignedTeamCourse.collectAsLazyPagingItems()
    // The test tag lets UI tests find this list.
    LazyColumn(
        modifier = Modifier.testTag("teamCourseList"),
        contentPadding = PaddingValues(all = dimensionResource(R.dimen.margin_8dp)),
    ) {
        // Cards are emitted only when the refresh state is neither Loading nor Error, so during a
        // reload the old rows disappear and the placeholder row below stands in for them.
        when (lazyCoursesPagingItems.loadState.refresh) {
            is LoadState.Error -> { }
            is LoadState.Loading -> { }
            else -> {
                // A null item is a slot whose page has not loaded yet; nothing is drawn for it.
                itemsIndexed(lazyCoursesPagingItems) { _, item: AssignmentCardData? ->
                    if (item != null) {
                        // Whether the card offers manager actions is worked out per item from the
                        // card data and the isManagerActionReasonEnabled flag.
                        val shouldOfferActions = item.shouldOfferActions(isManagerActionReasonEnabled)
                        Card(
                            modifier = Modifier
                                .padding(dimensionResource(R.dimen.margin_8dp))
                                .fillMaxWidth()
                                .clickable(
                                    onClick = {},
                                ),
                            elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(R.dimen.margin_2dp)),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Column(
                                    Modifier.fillMaxWidth().align(Alignment.CenterVertically),
                                ) {
                                    DisplayPastDueAssignmentCardContent(
                                        dueDatesForTeamCourseViewModel,
                                        isPhone,
                                        enabled,
                                        shouldOfferActions,
                                        item,
                                        openSheet
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Placeholder rows for the refresh state, then for a failed append
        when {
            // Only the first matching branch runs, so refresh states take precedence over append
            // states; for example, a finished refresh with zero items shows the no-results view
            // even if an append has failed.
            lazyCoursesPagingItems.loadState.refresh is LoadState.Loading -> {
                item { DisplayLoadingView() }
            }
            lazyCoursesPagingItems.loadState.refresh is LoadState.Error -> {
                item { UhOhError() }
            }
            // An empty result only counts once the refresh has finished (NotLoading); while
            // loading, the branch above wins.
            lazyCoursesPagingItems.loadState.refresh is LoadState.NotLoading && lazyCoursesPagingItems.itemCount == 0 -> {
                item { DisplayNoResultsView() }
            }
            // A page that is still appending adds no trailing row, so no spinner appears at the
            // end of the list.
            lazyCoursesPagingItems.loadState.append is LoadState.Loading -> { }
            // A failed append shows the error row below the cards that are already loaded.
            lazyCoursesPagingItems.loadState.append is LoadState.Error -> {
                item { UhOhError() }
            }
        }
    }
}

/**
 * Resolves the progress colour once, so the progress bar and the steps text share it, then stacks
 * the learner details above the status row.
 */
@Composable
fun DisplayPastDueAssignmentCardContent(
    dueDatesForTeamCourseViewModel: DueDatesForTeamCourseViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    offerManagerActions: Boolean,
    teamDueCourseFullData: AssignmentCardData,
    openSheet: (BottomSheetType) -> Unit,
) {

    // getProgressColor maps the completion percentage to a colour resource id, which colorResource
    // turns into a Color.
    val progressColor = colorResource(
        getProgressColor(
            percentage = teamDueCourseFullData.completionPercentage
        )
    )

    AssignmentDataWithProgress(
        teamDueCourseFullData,
        isPhone,
        enabled,
        dueDatesForTeamCourseViewModel,
        offerManagerActions,
        progressColor,
        openSheet
    )

    AssignmentStatusViews(teamDueCourseFullData)
}

/**
 * Draws the more-options control for one card. Opening or closing the menu updates the view
 * model's selection, which decides which card shows its menu expanded. The click handler stores
 * this card via showLearnerDetailsMoreOptions and then opens the MORE_OPTIONS bottom sheet.
 */
@Composable
fun AddMoreCourseOptions(
    isPhone: Boolean,
    enabled: Boolean,
    viewModel: DueDatesForTeamCourseViewModel,
    assignmentCardData: AssignmentCardData,
    openSheet: (BottomSheetType) -> Unit,
) {
    // The initial null keeps every menu closed until the LiveData emits a selection.
    val moreSelection by viewModel.moreSelection.observeAsState(initial = null)
    val markCompleteEnabled by viewModel.shouldShowMarkCompleteOption.observeAsState(initial = false)

    // A menu is expanded only on the card whose assignedCourseId matches the current
    // moreSelection.
    MoreOptionsSetting(
        isPhone,
        expanded = moreSelection?.assignedCourseId.equals(assignmentCardData.assignedCourseId),
        enabled = enabled,
        onMoreMenuClicked = { isOpen ->
            viewModel.onLearnerMoreMenuStateUpdate(
                if (isOpen) {
                    // Opening the menu records this card as the selection.
                    assignmentCardData
                } else {
                    // Closing the menu clears the selection, which collapses the menu on every
                    // card.
                    null
                }
            )
        },
        onMoreOptionClick = { highlightIndex: ManagerActionMoreOption ->
            when (highlightIndex) {
                // Mark-complete acts on the learner stored in learnerMoreOptionsExpanded, not on
                // this card, and does nothing if that is null. The read must happen here, because
                // after any option, including those ignored by the else branch, that value is
                // reset to null.
                ManagerActionMoreOption.MARK_COMPLETE -> {
                    viewModel.learnerMoreOptionsExpanded.value?.let {
                        viewModel.markCompleteOptionSelected(it)
                    }
                }
                // Delete acts on this card's data directly.
                ManagerActionMoreOption.DELETE -> {
                    viewModel.deleteOptionSelected(assignmentCardData)
                }
                else -> { }
            }
            viewModel.learnerMoreOptionsExpanded.value = null
        },
        shouldShowMarkComplete = markCompleteEnabled,
        onClick = {
            viewModel.showLearnerDetailsMoreOptions(assignmentCardData)
            openSheet(BottomSheetType.MORE_OPTIONS)
        },
    )
}

/**
 * Lays out the learner name, with the optional menu beside it, then the username, the progress bar
 * and the completed-steps line.
 */
@Composable
private fun AssignmentDataWithProgress(
    teamDueCourseFullData: AssignmentCardData,
    isPhone: Boolean,
    enabled: Boolean,
    dueDatesForTeamCourseViewModel: DueDatesForTeamCourseViewModel,
    offerManagerActions: Boolean,
    progressColor: Color,
    openSheet: (BottomSheetType) -> Unit,
) {
    val margin16 = dimensionResource(R.dimen.margin_16dp)
    Row(
        modifier = Modifier.padding(start = margin16, top = 16.dp, end = 16.dp).fillMaxWidth(),
    ) {
        // A missing learner name shows as an empty string, so the row keeps its layout.
        Text(
            text = teamDueCourseFullData.learnerName ?: "",
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )
        // The menu is added only when the card offers manager actions, so otherwise no menu
        // control is shown.
        if (offerManagerActions) {
            AddMoreCourseOptions(
                isPhone,
                enabled,
                dueDatesForTeamCourseViewModel,
                teamDueCourseFullData,
                openSheet = openSheet
            )
        }
    }

    Text(
        text = teamDueCourseFullData.learnerUserName ?: "",
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
        color = colorResource(id = R.color.neutral_600),
        fontSize = 14.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
    )

    // Progress is the percentage divided by COMPLETED_PERCENTAGE and clamped to 0..1: 42 gives
    // 0.42, 150 gives 1.0 and -5 gives 0.0. The text beside the bar uses the raw, unclamped
    // percentage.
    LinearProgressIndicatorView(
        modifier = Modifier.padding(horizontal = 16.dp),
        progress = (teamDueCourseFullData.completionPercentage.toFloat() / COMPLETED_PERCENTAGE).coerceIn(0f, 1f),
        progressBarColor = progressColor,
        progressText = stringResource(id = R.string.manager_detail_item_progress_text, teamDueCourseFullData.completionPercentage),
    )

    // Formats stepsCompleted and totalSteps into the steps string, for example 5 and 10, in the
    // same colour as the progress bar.
    Text(
        text = stringResource(id = R.string.reporting_step_completed_text, teamDueCourseFullData.stepsCompleted, teamDueCourseFullData.totalSteps),
        modifier = Modifier.padding(start = 16.dp, top = dimensionResource(R.dimen.margin_8dp), end = 16.dp),
        color = progressColor,
        fontSize = 14.sp,
    )
}

/**
 * Accepts null data; a missing card gives an empty due date and the OTHER sign-off state.
 */
@Composable
private fun AssignmentStatusViews(
    teamDueCourseFullData: AssignmentCardData?,
) {
    val dueDate = teamDueCourseFullData?.dueDate ?: ""
    val signOffState = teamDueCourseFullData?.signOffState() ?: SignOffState.OTHER
    AssignmentStatus(dueDate = dueDate, signOff = signOffState)
}

/**
 * Builds one sample AssignmentCardData from positional arguments; the Column it emits is empty.
 */
@Composable
fun DisplayTeamCourseDetailsPreview() {
    val previewData = AssignmentCardData(
        "Learner Name",
        "username",
        false,
        1,
        "aa",
        "bb",
        5,
        10,
        5L,
        null,
        42.0f,
        "Apr 1, 2022",
        null,
        false,
        true,
        null,
        null,
    )
    Column(modifier = Modifier) {
    }
}

/**
 * The sign-off state comes from the signOff code and the timestamps. A code of 0 is REQUESTED
 * whatever the timestamps are. A code of 1 is APPROVED only when signedOffAt or
 * trainerSignOffTimestamp is set; with both null it falls to OTHER. Any other code is OTHER.
 */
fun AssignmentCardData.signOffState() =
    if (signOff == 0) {
        SignOffState.REQUESTED
    } else if ((signedOffAt != null || trainerSignOffTimestamp != null) && signOff == 1) {
        SignOffState.APPROVED
    } else {
        SignOffState.OTHER
    }

/**
 * Percentages run from 0 to 100, so dividing by this turns them into the 0..1 fraction the
 * progress bar expects.
 */
private const val COMPLETED_PERCENTAGE = 100
