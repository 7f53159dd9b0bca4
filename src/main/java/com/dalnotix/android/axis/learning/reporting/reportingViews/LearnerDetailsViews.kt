/*
 * Builds the Compose screen for one learner's reporting details: a header with the learner's name
 * and user name, a settings row, and a swipe-to-refresh, paged list of course cards.
 * DisplayLearnerScreenData reads the selected learner and feature flags from
 * LearnerDetailsViewModel and hands them to DisplayLearnerCourseDetailsList. That function wraps
 * DisplayMembersCourseListCard, which renders one card per course through
 * DisplayMemberCourseDetails. Both list functions choose between the due-dated course flow and the
 * all-courses flow using showDueItems. Per-course manager actions share the view model's single
 * expanded-course state and open bottom sheets through the openSheet callback, and tapping a card
 * launches ManagerActivity, refreshing the list when it returns RESULT_OK.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import com.dalnotix.android.axis.learning.compose.UhOhError
import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemsIndexed
import androidx.paging.LoadState
import androidx.compose.ui.platform.testTag
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.LinearProgressIndicatorView
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.LearnerDetailsViewModel
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.learning.reporting.getProgressPercentage
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.utils.shouldOfferActions
import com.dalnotix.android.axis.learning.utils.signOffState
import com.dalnotix.api.CourseCompletionDetails
import kotlin.math.roundToInt

/**
 * Wraps the course list in a pull-to-refresh container; the spinner follows the view model's
 * refreshing flag, and a pull reloads the paged courses.
 */
@Composable
fun DisplayLearnerCourseDetailsList(learnerDetailsViewModel: LearnerDetailsViewModel,
                                    isPhone: Boolean,
                                    showDueItems : Boolean,
                                    enabled: Boolean,
                                    isManagerActionReasonEnabled: Boolean,
                                    openSheet: (BottomSheetType) -> Unit
) {
    // Collected from a state flow, so the indicator shows and hides as the view model flips
    // membersCoursesIsRefreshing.
    val isRefreshing by learnerDetailsViewModel.membersCoursesIsRefreshing.collectAsState()
    // With showDueItems true, only the due-dated course flow is shown; otherwise the full course
    // flow is shown.
    val lazyCoursesPagingItems = if (showDueItems) {
        learnerDetailsViewModel.learnersCoursesWithDueDates.collectAsLazyPagingItems()
    }
    else{
        learnerDetailsViewModel.learnersCoursesData.collectAsLazyPagingItems()
    }

    // A pull calls refresh() on the paging items, which reloads the data from the first page.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = { lazyCoursesPagingItems.refresh() },
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        }
    ) {
        DisplayMembersCourseListCard(
            learnerDetailsViewModel = learnerDetailsViewModel,
            isPhone = isPhone,
            showDueItems = showDueItems,
            isManagerActionReasonEnabled = isManagerActionReasonEnabled,
            enabled = enabled,
            openSheet = openSheet
        )
    }
}

@Composable
fun DisplayLearnerScreenData(learnerDetailsViewModel: LearnerDetailsViewModel,
                             isPhone : Boolean,
                             showDueItems : Boolean,
                             enabled : Boolean,
                             padding: PaddingValues,
                             openSheet : (BottomSheetType) -> Unit
) {
    // The `!!` requires selectedLearner to be set before this screen is composed; a null value
    // throws NullPointerException here.
    val uiState = learnerDetailsViewModel.selectedLearner.value!!
    // Treated as enabled until the LiveData first emits, so due dates are assumed on for the first
    // frame.
    val dueDatesEnabled by learnerDetailsViewModel.dueDatesEnabled.observeAsState(initial = true)
    // Starts as false until the view model emits, and is passed down to shouldOfferActions for
    // each course.
    val isManagerActionReasonEnabled by learnerDetailsViewModel.isManagerActionReasonEnabled.observeAsState(initial = false)

    Column(modifier = Modifier.padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        // The offline banner goes first so it sits above the learner header, driven by the same
        // enabled flag that gates clicks.
        DisplayNoInternetBannerContent(enabled)

        Text(
            text = uiState.learnerName,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp),
            color = colorResource(R.color.neutral_900),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = uiState.userName,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = colorResource(R.color.neutral_600),
            fontSize = 14.sp
        )
        LearnerDetailsSettings(
            learnerDetailsViewModel = learnerDetailsViewModel,
            showDueItems = showDueItems,
            isPhone = isPhone,
            dueDateEnabled = dueDatesEnabled,
            enabled = enabled,
            openSheet = openSheet
        )
        DisplayLearnerCourseDetailsList(learnerDetailsViewModel, isPhone, showDueItems, enabled, isManagerActionReasonEnabled, openSheet)
    }
}

/**
 * Lays out one course card body: an optional cover-colour bar beside the course name, an optional
 * more-options button, a progress bar, step and version text, then the assignment status.
 */
@Composable
fun DisplayMemberCourseDetails(
    coursesData: CourseCompletionDetails,
    learnerDetailsViewModel: LearnerDetailsViewModel,
    isPhone: Boolean,
    offerManagerActions: Boolean,
    enabled: Boolean,
    openSheet : (BottomSheetType) -> Unit
) {
    val dueDatesEnabled by learnerDetailsViewModel.dueDatesEnabled.observeAsState(initial = true)

    // The progress colour is picked from the completion percentage and reused for the step-count
    // text below, so both always match.
    val courseCompletionColor = colorResource(getProgressColor(coursesData.completionPercentage))

    // Stays null until the course name has been laid out once; it drives both the bar height and
    // whether anything is drawn.
    var textSize: IntSize? by remember { mutableStateOf(null) }
    val density = LocalDensity.current

    // Height of the laid-out course name; the cover colour bar takes the same height
    val textHeightDp: Dp? = remember(textSize) { textSize?.let { with(density) { it.height.toDp() } } }

    // Outer row: cover bar on the left, then the name and options row taking the remaining width.
    Row(modifier = Modifier
        .wrapContentHeight(Alignment.Top)
        .padding(start = 16.dp, top = 16.dp, end = 8.dp)) {
        // The bar appears only when the course has a cover colour; parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        coursesData.coverColor
            ?.let {
                // A thin vertical Divider sized to the measured name height, or 0dp before the
                // first text layout.
                Divider(
                    modifier = Modifier
                        .padding(
                            end = dimensionResource(R.dimen.margin_8dp)
                        )
                        .width(4.dp)
                        .height(textHeightDp ?: 0.dp)
                        .drawWithContent {
                            // Drawing is skipped until the text has been measured, so the bar
                            // never shows at the wrong height.
                            if (textSize != null) {

                                drawContent()

                            }
                        },
                    color = Color(android.graphics.Color.parseColor(it))
                )
            }

        Row(modifier = Modifier
            .wrapContentHeight(Alignment.Top)
            .weight(1f),
            horizontalArrangement = Arrangement.SpaceBetween
        ){

            // With weight(1f, fill = false) the name shrinks only when it has to, which leaves
            // room for the options button. Names longer than 3 lines end in an ellipsis. Each
            // layout writes textSize, which recomposes the card and recomputes textHeightDp.
            Text(text = coursesData.courseName,
                color = colorResource(R.color.neutral_900),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .drawWithContent {

                        // The name is also hidden until its size is known, so the name and the bar
                        // first appear in the same frame.
                        if (textSize != null) {

                            drawContent()

                        }
                    },
                onTextLayout = { textLayoutResult: TextLayoutResult ->
                    textSize = textLayoutResult.size
                }
            )
            // The more-options control is added only when shouldOfferActions allowed it for this
            // course.
            if(offerManagerActions) {
                DisplayMoreOptions(
                    model = learnerDetailsViewModel,
                    isPhone = isPhone,
                    enabled = enabled,
                    details = coursesData,
                    openSheet = openSheet
                )
            }
        }
    }

    // The bar takes a 0–1 fraction, e.g. 45.0 becomes 0.45. The label uses the rounded whole
    // number, so 45.6 is passed to getProgressPercentage as 46.
    LinearProgressIndicatorView(
        modifier = Modifier.padding(horizontal = 16.dp),
        progress = coursesData.completionPercentage.div(100),
        progressBarColor = courseCompletionColor,
        progressText = stringResource(R.string.manager_detail_item_progress_text, getProgressPercentage(coursesData.completionPercentage.roundToInt()))
    )

    LearnerCompletionViewWithVersion(coursesData, courseCompletionColor)

    // The status is an empty string when due dates are disabled or the course has no due date.
    val status = if (dueDatesEnabled) { coursesData.dueDate ?: "" } else {""}
    AssignmentStatus(status, coursesData.signOffState())
}

/**
 * Renders the paged list of course cards plus one state row for loading, error or empty results.
 */
@Composable
fun DisplayMembersCourseListCard(learnerDetailsViewModel: LearnerDetailsViewModel,
                                 isPhone: Boolean,
                                 showDueItems : Boolean,
                                 isManagerActionReasonEnabled: Boolean,
                                 enabled: Boolean,
                                 openSheet : (BottomSheetType) -> Unit
) {
    val lazyCoursesPagingItems = if (showDueItems) {
        learnerDetailsViewModel.learnersCoursesWithDueDates.collectAsLazyPagingItems()
    }
    else{
        learnerDetailsViewModel.learnersCoursesData.collectAsLazyPagingItems()
    }

    val context = LocalContext.current
    // The list is reloaded only when ManagerActivity finishes with RESULT_OK; any other result
    // leaves the current pages in place.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            lazyCoursesPagingItems.refresh()
        }
    }


    // The test tag lets UI tests find this list.
    LazyColumn(contentPadding = PaddingValues(dimensionResource(R.dimen.margin_8dp)),
        modifier = Modifier.testTag("membersCourseList"
        )
    ) {

        // The paging load state is read on each recomposition and decides both the rows and the
        // state row below.
        val courseData = lazyCoursesPagingItems.loadState

        // Course rows are hidden while the first load or a refresh is loading or has failed, so
        // the loading view or error view takes the list's place.
        if ((courseData.refresh !is LoadState.Error) && (courseData.refresh !is LoadState.Loading)) {

            // Null items are placeholders for rows that are not loaded yet, and nothing is drawn
            // for them.
            itemsIndexed(lazyCoursesPagingItems) { index, item ->
                item?.let { courses ->
                    val shouldOfferManagerActions = courses.shouldOfferActions(isManagerActionReasonEnabled)

                    Card(
                        modifier = Modifier
                            .padding(dimensionResource(R.dimen.margin_8dp))
                            .fillMaxWidth()
                            .clickable(enabled = enabled) {
                                // The intent carries the assigned course id and the view model's
                                // team id under the "REPORTING_COURSE_DATA" key.
                                val intent = Intent(context, ManagerActivity::class.java).apply {
                                    putExtra("REPORTING_COURSE_DATA", ReportingCourseData(
                                        assignedCourseId = courses.courseCompletionDetails.assignedCourseId,
                                        teamId = learnerDetailsViewModel.teamId
                                    ))
                                }
                                launcher.launch(intent)
                            },
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(R.dimen.margin_2dp))
                    ) {

                        Row {
                            Column(modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.CenterVertically)) {
                                DisplayMemberCourseDetails(
                                    coursesData = courses.courseCompletionDetails,
                                    learnerDetailsViewModel = learnerDetailsViewModel,
                                    isPhone = isPhone,
                                    offerManagerActions = shouldOfferManagerActions,
                                    enabled = enabled,
                                    openSheet = openSheet
                                )
                            }
                        }
                    }
                }
            }
        }

        when {
            // Only the first matching branch runs. A refresh that is loading or has failed wins
            // over append errors.
            courseData.refresh is LoadState.Loading -> {
                item { DisplayLoadingView() }
            }
            courseData.refresh is LoadState.Error -> {
                item { UhOhError() }
            }
            // When the refresh has finished and appending has not failed, the no-results view
            // shows only for an empty list. For example, with refresh NotLoading and append Error,
            // this branch is skipped and the next one adds an error row under the loaded cards.
            courseData.refresh is LoadState.NotLoading && courseData.append !is LoadState.Error -> {
                if (lazyCoursesPagingItems.itemCount == 0) {
                    item { DisplayNoResultsView() }
                }
            }
            courseData.append is LoadState.Error -> {
                item { UhOhError() }
            }
        }

    }
}


/**
 * Connects the per-course more-options menu to the view model. The view model keeps a single
 * expanded course, so only one card's menu can be open at a time.
 */
@Composable
private fun DisplayMoreOptions(
    model: LearnerDetailsViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    details: CourseCompletionDetails,
    openSheet: (BottomSheetType) -> Unit
) {
    // This card counts as expanded when the stored course's assignedCourseId equals its own; a
    // null stored value means no menu is open.
    val expandedCourseId by model.learnerMoreOptionsExpandedCourses.observeAsState(initial = null)
    val shouldShowMarkCompleteOption by model.shouldShowMarkCompleteOption.observeAsState(initial = false)

    // Opening the menu stores this course and closing it clears the store. A chosen option runs
    // its view-model action, then always collapses the menu.
    MoreOptionsSetting(
        isPhone = isPhone,
        expanded = expandedCourseId?.assignedCourseId.equals(details.assignedCourseId),
        enabled = enabled,
        onMoreMenuClicked = { expanded ->
            model.onLearnerDetailsMoreMenuStateUpdate(if (expanded) details else null)
        },
        onMoreOptionClick = { menuItem ->
            when(menuItem) {
                // Delete and mark-complete go to the view model with this course; any other option
                // does nothing except collapse the menu.
                ManagerActionMoreOption.DELETE -> model.deleteOptionsSelected(details)
                // Whether mark-complete is offered at all comes from shouldShowMarkCompleteOption,
                // which is false until the view model emits.
                ManagerActionMoreOption.MARK_COMPLETE -> model.markCompleteOptionSelected(details)
                else -> {}
            }
            model.learnerMoreOptionsExpandedCourses.value = null
        },
        shouldShowMarkComplete = shouldShowMarkCompleteOption,
        onClick = {
            model.showLearnerDetailsMoreOptions(details)
            openSheet(BottomSheetType.MORE_OPTIONS)
        }
    )
}

/**
 * Shows "steps completed of total" in the progress colour on the left and the course version on
 * the right, aligned to a shared bottom line.
 */
@Composable
private fun LearnerCompletionViewWithVersion(
    details: CourseCompletionDetails,
    progressColor: Color
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        // The string resource receives totalStepsCompleted and totalSteps in that order.
        Text(
            text = stringResource(
                R.string.reporting_step_completed_text,
                details.totalStepsCompleted,
                details.totalSteps
            ),
            modifier = Modifier
                .padding(
                    top = dimensionResource(R.dimen.margin_8dp)
                ),
            color = progressColor,
            fontSize = 14.sp
        )

        // A course without a version gets an empty string, so the right-hand text stays in the row
        // but shows nothing.
        val versionText = details.courseVersion?.let {
            stringResource(R.string.course_version, it)
        } ?: ""
        // The fixed 16sp line height keeps the version text's baseline level with the step-count
        // text on the left.
        Text(
            text = versionText,
            modifier = Modifier
                .padding(
                    top = dimensionResource(R.dimen.margin_8dp)
                ),
            color = colorResource(R.color.neutral_600),
            fontSize = 14.sp,
            lineHeight = 16.sp
        )
    }
}
