/*
 * Shows the signed-in user's active courses as a paged, pull-to-refresh list, with a past-due
 * banner, loading, error and empty states, and scroll analytics, and works out the past-due status
 * of one due date. ActiveCoursesAllContent uses an accompanist SwipeRefresh and gets its refresh
 * flag from the caller; it wraps DisplayAllMyActiveCourseList. ActiveCoursesContent uses a
 * Material3 pull-to-refresh state and the view model's activeIsRefreshing flag; it wraps
 * DisplayMyActiveCourseSummary. In both pairs, the pull sets the flag to true and starts a paging
 * refresh, and the list sets it back to false once the load ends in success or error.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.AllCoursesType
import com.dalnotix.android.axis.PAST_DUE_BANNER_HIDING_ITEM_LIMIT
import com.dalnotix.android.axis.learning.ActiveCourses
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.axis.learning.reporting.PastDueWithCount
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.PAST_DUE_BANNER_SHOW_TIMER
import app.databinding.EmptyCourseListBinding
import java.time.Instant
import kotlinx.coroutines.delay
import theme.Dimensions

/**
 * The caller owns the refresh flag: a pull sets it to true through setRefreshState, and
 * DisplayAllMyActiveCourseList sets it to false when the paging load ends.
 */
@Composable
fun ActiveCoursesAllContent(
    refreshState: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    lazyActivePagingItems: LazyPagingItems<ActiveCourses>,
    onActiveCourseClick: (ActiveCourses.Course) -> Unit,
    setRefreshState: (Boolean) -> Unit,
) {
    SwipeRefresh(
        state = rememberSwipeRefreshState(refreshState),
        onRefresh = {
            setRefreshState(true)
            lazyActivePagingItems.refresh()
        },
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        }
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // This full list has no "view all" action, so the flag is fixed to true and the click
            // handler does nothing.
            DisplayAllMyActiveCourseList(
                lazyPagingItems = lazyActivePagingItems,
                onViewAllDisabled = true,
                dueDateEnabled = dueDateEnabled,
                enabled = enabled,
                setRefreshState = { setRefreshState(it) },
                onClick = onActiveCourseClick,
                onViewAllClick = {}
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActiveCoursesContent(
    dueDateEnabled: Boolean,
    model: LearningViewModel,
    enabled: Boolean,
    pastDueState: PastDueWithCount,
    onViewAllClick: (AllCoursesType) -> Unit,
    onViewAllDisabled: Boolean = false,
    lazyActivePagingItems: LazyPagingItems<ActiveCourses>,
    onActiveCourseClick: (ActiveCourses.Course) -> Unit
) {
    Column {
        // The banner needs both due dates to be enabled and a Show state; any other
        // PastDueWithCount value hides it.
        if (dueDateEnabled && pastDueState is PastDueWithCount.Show) {
            val dueCount = pastDueState.count
            DisplayPastDueBanner(dueCount)
            // Only counts below the limit hide the banner on a timer; at or above the limit, this
            // effect never calls hidePastDueBanner.
            if (dueCount < PAST_DUE_BANNER_HIDING_ITEM_LIMIT) {
                // Hide the banner automatically after a short delay
                LaunchedEffect(Unit) {
                    delay(PAST_DUE_BANNER_SHOW_TIMER)
                    model.hidePastDueBanner()
                }
            }
        }
        // The view model flag is shared with DisplayMyActiveCourseSummary, which writes false to
        // it once loading ends; this read drives the endRefresh effect below.
        val activeRefreshState by model.activeIsRefreshing.collectAsState(initial = false)
        val pullToRefreshState = rememberPullToRefreshState()

        // A pull past the threshold sets isRefreshing, and this effect then runs once. It marks
        // the model as refreshing before asking the paging items to reload.
        if (pullToRefreshState.isRefreshing) {
            LaunchedEffect(Unit) {
                model.activeIsRefreshing.value = true
                lazyActivePagingItems.refresh()
            }
        }

        // This effect runs again each time the flag changes. When the list reports the load has
        // finished (false), the pull state is ended, the indicator goes away, and the refresh
        // branch above leaves the composition.
        LaunchedEffect(activeRefreshState) {
            if (!activeRefreshState) {
                pullToRefreshState.endRefresh()
            }
        }

        Box(
            modifier = Modifier.nestedScroll(pullToRefreshState.nestedScrollConnection)
        ) {
            DisplayMyActiveCourseSummary(
                model = model,
                lazyPagingItems = lazyActivePagingItems,
                enabled = enabled,
                onViewAllDisabled = onViewAllDisabled,
                onClick = onActiveCourseClick,
                onViewAllClick = onViewAllClick
            )
            // The indicator is drawn only while the user is pulling or a refresh is running, which
            // is when progress is above zero.
            if (pullToRefreshState.progress > 0) {
                PullToRefreshContainer(
                    state = pullToRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    indicator = { PullToRefreshDefaults.Indicator(state = it) },
                    containerColor = Color.White,
                    contentColor = colorResource(R.color.success_800)
                )
            }
        }
    }
}

/**
 * Course rows are added only once no refresh is loading or failing. The when block then adds at
 * most one status row and clears the caller's refresh flag when the load ends.
 */
@Composable
fun DisplayAllMyActiveCourseList(
    lazyPagingItems: LazyPagingItems<ActiveCourses>,
    onViewAllDisabled: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    setRefreshState: (isRefreshing: Boolean) -> Unit,
    onClick: (ActiveCourses.Course) -> Unit,
    onViewAllClick: (allCoursesType: AllCoursesType) -> Unit,
) {
    // We save the scrolling position with this state.
    val lazyListState = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the scrolling flag flips, not on every
    // scroll frame.
    val isScrollInProgress by remember(lazyListState) {
        derivedStateOf {
            lazyListState.isScrollInProgress
        }
    }

    val columns = Dimensions.columnCount
    LazyColumn(
        state = lazyListState,
        modifier = Modifier.testTag("myActiveCourseList")
    ) {
        // While a refresh is loading or has failed, no course rows are built, so the list holds
        // only the spinner or the error row.
        if (lazyPagingItems.loadState.refresh !is LoadState.Loading && lazyPagingItems.loadState.refresh !is LoadState.Error) {
            showAllActiveCoursesItems(
                lazyPagingItems,
                dueDateEnabled,
                enabled,
                columns,
                onViewAllDisabled,
                onViewAllClick,
                // Only course rows are clickable; the header rows take no clicks.
                { onClick(it as ActiveCourses.Course) }
            )
        }

        when {
            // The branches are checked in order and the first match wins; for example, refresh
            // NotLoading with append Loading matches the third branch, because append is not
            // Error.
            lazyPagingItems.loadState.refresh is LoadState.Loading -> item { DisplayLoadingView() }
            lazyPagingItems.loadState.refresh is LoadState.Error -> {
                // Clearing the flag lets the caller's SwipeRefresh indicator stop after a failed
                // refresh.
                setRefreshState(false)
                item { UhOhError() }
            }
            lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.loadState.append !is LoadState.Error -> {
                setRefreshState(false)
                // The empty view is checked only after the refresh has finished, so a count of
                // zero during loading shows the spinner instead.
                if (lazyPagingItems.itemCount == 0) {
                    item {
                        DisplayEmptyActiveListView()
                    }
                }
            }
            lazyPagingItems.loadState.append is LoadState.Loading -> {}
            // This branch is reached when the refresh has succeeded but loading a later page
            // failed; the error row then follows the rows already shown.
            lazyPagingItems.loadState.append is LoadState.Error -> {
                setRefreshState(false)
                item { UhOhError() }
            }
        }
    }
    // Placed after the list so it reads the same derived scrolling flag on each recomposition.
    LogScrollCompletionEvent(isScrollInProgress)
}

/**
 * Inflates the XML empty-list layout through view binding. The string is read during composition
 * because the update block is not composable, and the update block then sets it on the bound
 * TextView.
 */
@Composable
fun DisplayEmptyActiveListView() {
    val emptyMessageText = stringResource(id = R.string.empty_active_my_course_list_message)
    AndroidViewBinding(factory = EmptyCourseListBinding::inflate) {
        messageText.text = emptyMessageText
    }
}

/**
 * Works like DisplayAllMyActiveCourseList, but it reads the due-date setting from the model and
 * builds items with showActiveCoursesItems. It also clears the model's activeIsRefreshing instead
 * of calling a callback.
 */
@Composable
fun DisplayMyActiveCourseSummary(
    model: LearningViewModel,
    lazyPagingItems: LazyPagingItems<ActiveCourses>,
    enabled: Boolean,
    onViewAllDisabled: Boolean,
    onClick: (ActiveCourses.Course) -> Unit,
    onViewAllClick: (AllCoursesType) -> Unit
) {
    // The LiveData is treated as enabled until it gives its first value.
    val dueDateEnabled by model.dueDatesEnabled.observeAsState(true)

    // We save the scrolling position with this state.
    val lazyListState = rememberLazyListState()
    val isScrollInProgress by remember(lazyListState) {
        derivedStateOf {
            lazyListState.isScrollInProgress
        }
    }
    val columns = Dimensions.columnCount
    LazyColumn(
        state = lazyListState,
        modifier = Modifier.testTag("myActiveCourseList")
    ) {
        // This is the same test as in DisplayAllMyActiveCourseList, written as a negated OR.
        if (!(lazyPagingItems.loadState.refresh is LoadState.Loading || lazyPagingItems.loadState.refresh is LoadState.Error)) {
            showActiveCoursesItems(
                lazyPagingItems,
                dueDateEnabled,
                enabled,
                columns,
                onViewAllDisabled,
                onViewAllClick,
                // Only course rows are clickable; the header rows take no clicks.
                { onClick(it as ActiveCourses.Course) }
            )
        }

        when {
            // loadState.refresh becomes NotLoading after initial load is complete
            lazyPagingItems.loadState.refresh is LoadState.Loading -> item { DisplayLoadingView() }
            lazyPagingItems.loadState.refresh is LoadState.Error -> {
                // Writing false here is what lets the LaunchedEffect in ActiveCoursesContent call
                // endRefresh.
                model.activeIsRefreshing.value = false
                item { UhOhError() }
            }
            lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.loadState.append !is LoadState.Error -> {
                model.activeIsRefreshing.value = false
                if (lazyPagingItems.itemCount == 0) { item {
                    DisplayEmptyActiveListView()
                }
                }
            }
            lazyPagingItems.loadState.append is LoadState.Loading -> {}
            lazyPagingItems.loadState.append is LoadState.Error -> {
                model.activeIsRefreshing.value = false
                item { UhOhError() }
            }
        }
    }

    LogScrollCompletionEvent(isScrollInProgress)
}

@Composable
private fun LogScrollCompletionEvent(isScrollInProgress: Boolean) {
    if (isScrollInProgress) {
        // The scroll event is logged when the scroll ends and this effect leaves the composition
        val context = LocalContext.current
        // Each time a scroll starts, this effect enters the composition; it leaves when the scroll
        // stops, and onDispose logs one event. It also logs if the list leaves the composition
        // mid-scroll. The cast requires the application class to be DalnotixApplication, otherwise
        // it throws ClassCastException.
        DisposableEffect(Unit) {
            onDispose {
                (context.applicationContext as DalnotixApplication).logAnalyticsEvent(
                    EventTypes.MY_COURSES_EVENTS,
                    MyCoursesEvents.SCROLL_NOT_STARTED_COURSES.lookupKey
                )
            }
        }
    }
}

/**
 * produceState has no keys, so the value is worked out once each time this enters the composition;
 * a later change to dueDate or isEnabled does not recompute it. The first frame sees NONE with an
 * empty date.
 */
@Composable
fun getPastDueStateWithTime(dueDate: String, isEnabled: Boolean): State<PastDueStatusWithTime> {
    return produceState(initialValue = PastDueStatusWithTime(status = PastDueStatus.NONE, dueDate = "")) {
        value = getPastDueStatusWithTime(dueDate, isEnabled)
    }
}

/**
 * When the feature is disabled or the date is empty, the result is NONE with an empty display
 * date. Otherwise dueDate must be an ISO-8601 instant that Instant.parse accepts, and any other
 * text throws DateTimeParseException.
 */
fun getPastDueStatusWithTime(dueDate: String, isEnabled: Boolean): PastDueStatusWithTime {
    return if (!isEnabled || dueDate.isEmpty()) {
        PastDueStatusWithTime(status = PastDueStatus.NONE, dueDate = "")
    } else {
        val instant = Instant.parse(dueDate)
        val displayDate = getLocalDate(dueDate)

        // A due instant equal to the current time counts as past due. Any later instant is
        // DUE_SOON however far away it is, since this function sets no upper bound.
        return if (instant <= Instant.now()) {
            PastDueStatusWithTime(status = PastDueStatus.PAST_DUE, dueDate = displayDate)
        } else {
            PastDueStatusWithTime(status = PastDueStatus.DUE_SOON, dueDate = displayDate)
        }
    }
}
