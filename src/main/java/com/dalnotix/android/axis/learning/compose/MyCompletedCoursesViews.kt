package com.dalnotix.android.axis.learning.compose

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.CompletedCourses
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import app.databinding.EmptyCourseListBinding
import com.dalnotix.android.home.shouldShowDividerLine
import com.dalnotix.android.home.toColorIntOrDefaultCourseColor
import com.dalnotix.api.CourseAssignment
import theme.Dimensions

/**
 * Wraps the completed-courses list in pull-to-refresh. A pull sets the view model's refreshing
 * flag and reloads the pager. DisplayCompletedCourseList clears that flag once the refresh load
 * state settles, and the LaunchedEffect keyed on the flag then ends the indicator.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CompletedCoursesContent(
    model: LearningViewModel,
    lazyCompletedPagingItems: LazyPagingItems<CompletedCourses>,
    enabled: Boolean,
    onCompletedCourseClick: (CompletedCourses.Course) -> Unit
) {
    // The collected value starts as false, so the first composition acts as if no refresh is
    // running.
    val completedRefreshState by model.completedIsRefreshing.collectAsState(false)
    val pullToRefreshState = rememberPullToRefreshState()

    // Refresh the completed courses pager when the user pulls
    if (pullToRefreshState.isRefreshing) {
        // Keyed on Unit, this effect starts once each time the isRefreshing branch enters
        // composition. It is cancelled when the pull ends, so the next pull starts it again.
        LaunchedEffect(Unit) {
            model.completedIsRefreshing.value = true
            lazyCompletedPagingItems.refresh()
        }
    }

    // Runs on first composition and again on every change of the flag. When the flag is false, the
    // indicator ends, including at startup before any pull.
    LaunchedEffect(completedRefreshState) {
        if (!completedRefreshState) {
            // Hide the refresh indicator once loading has finished
            pullToRefreshState.endRefresh()
        }
    }

    Box(
        Modifier
            .nestedScroll(pullToRefreshState.nestedScrollConnection)
    ) {
        // The list is placed before the indicator, so the Box draws the indicator on top of it.
        DisplayCompletedCourseList(model, lazyCompletedPagingItems, enabled, onCompletedCourseClick)

        // Progress stays at 0 until a pull begins, so the container is not composed at rest.
        if (pullToRefreshState.progress > 0f) // Keep the indicator hidden until the user pulls
            PullToRefreshContainer(
                state = pullToRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                indicator = { state -> PullToRefreshDefaults.Indicator(state = state) },
                containerColor = Color.White,
                contentColor = colorResource(id = R.color.success_800)
            )

    }
}

/**
 * Builds the lazy column from the pager. Course rows are added only when the refresh state is
 * neither Loading nor Error. A trailing status row follows, and for Error or NotLoading the shared
 * refreshing flag is cleared, which lets CompletedCoursesContent hide its indicator.
 */
@Composable
fun DisplayCompletedCourseList(
    model: LearningViewModel,
    lazyPagingItems: LazyPagingItems<CompletedCourses>,
    enabled: Boolean,
    onClick: (CompletedCourses.Course) -> Unit
) {
    val bodyColumns = Dimensions.columnCount
    LazyColumn(
        modifier = Modifier.testTag("completedCourseList"),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // While the first load or a refresh is loading or has failed, no course rows are emitted;
        // only the status row below appears.
        when (lazyPagingItems.loadState.refresh) {
            is LoadState.Loading -> {
            }

            is LoadState.Error -> {
            }

            else -> {
                showCompletedCoursesItems(
                    lazyPagingItems,
                    bodyColumns,
                    enabled,
                    onClick
                )
            }
        }

        if (lazyPagingItems.loadState.refresh is LoadState.Loading) {
            item {
                // A spinner row is shown while the refresh is loading.
                CircularProgressIndicator()
            }
        } else if (lazyPagingItems.loadState.refresh is LoadState.Error) {
            // The flag is cleared so the pull indicator stops even when loading fails; the row
            // added is an empty Text.
            model.completedIsRefreshing.value = false
            item { Text(text = "") }
        } else if (lazyPagingItems.loadState.refresh is LoadState.NotLoading) {
            model.completedIsRefreshing.value = false
            // The empty-state view appears only after a finished load that produced zero items.
            if (lazyPagingItems.itemCount == 0)
                item { DisplayEmptyListView() }

        } else if (lazyPagingItems.loadState.append is LoadState.Error) {
            model.completedIsRefreshing.value = false
            item { Text(text = "") }
        }
    }
}

/**
 * Expects the pager's items laid out as an optional Last7Days header at index 0, then its
 * headerCount courses, then an Older header, then the older courses. Example: with a Last7Days
 * headerCount of 3, index 0 is the header, indices 1–3 are courses, 4 is the Older header and the
 * older courses start at 5. Without Last7Days, the Older header is expected at index 0 and the
 * courses start at 1.
 */
fun LazyListScope.showCompletedCoursesItems(
    lazyPagingItems: LazyPagingItems<CompletedCourses>,
    columns: Int,
    enabled: Boolean,
    onClick: (CompletedCourses.Course) -> Unit
) {
    // peek reads index 0 without counting as an access to the pager; the result is null when
    // nothing is loaded yet.
    val courses =
        if (lazyPagingItems.itemSnapshotList.items.isNotEmpty()) lazyPagingItems.peek(0) else null
    var firstOlderCourseIndex = 1

    if (courses is CompletedCourses.Last7Days) {
        firstOlderCourseIndex = showRecentlyCompletedItems(
            courses,
            lazyPagingItems,
            enabled,
            columns,
            onClick
        )
    }

    // The Older section is emitted only if at least one loaded item sits at or after the first
    // older index. Example: with headerCount 3 and 5 loaded items, the last index is 4, which is
    // below 5, so no Older section appears yet.
    val indexOfLastItem = lazyPagingItems.itemSnapshotList.items.size - 1
    if (indexOfLastItem >= firstOlderCourseIndex) {
        // The slot just before the first older course must be an Older header. Any other type
        // makes this cast throw.
        val olderCourseHeaderItem =
            lazyPagingItems[firstOlderCourseIndex - 1] as CompletedCourses.Older
        // Show Older courses list
        item {
            CompletedCoursesGroupHeader(
                title = stringResource(R.string.older),
                count = olderCourseHeaderItem.headerCount
            )
        }

        // The divider count passed below is the number of loaded entries from the start index to
        // the end. Example: 8 items starting at 5 gives 3.
        itemsInGrid(
            lazyPagingItems,
            columns,
            firstOlderCourseIndex,
            horizontalSpacerWidth = 24.dp
        ) { courseItem, index ->
            val shouldShowDividerLine = shouldShowDividerLine(
                columns,
                lazyPagingItems.itemSnapshotList.items.size - firstOlderCourseIndex,
                index
            )
            CompletedCourseItemCard(
                courseItem as CompletedCourses.Course,
                shouldShowDividerLine,
                enabled,
                onClick
            )
        }
    }
}

/**
 * Emits the "last seven days" header and a grid of the recent courses taken from the loaded
 * snapshot. It returns the index where older courses begin, which the caller uses to locate the
 * Older header.
 */
fun LazyListScope.showRecentlyCompletedItems(
    headerRow: CompletedCourses.Last7Days,
    lazyPagingItems: LazyPagingItems<CompletedCourses>,
    enabled: Boolean,
    columns: Int,
    onClick: (CompletedCourses.Course) -> Unit
): Int {
    val headerCount = headerRow.headerCount
    // Takes indices 1 through headerCount and clips the end to the loaded size. Example: with
    // headerCount 3 but only 3 items loaded, this is subList(1, 3), giving 2 courses. The caller
    // only gets here when item 0 exists, so the start index 1 never exceeds the size.
    val recentlyCompletedCourseItems =
        lazyPagingItems.itemSnapshotList.items.let { it.subList(1, minOf(headerCount + 1, it.size)) }
    item {
        CompletedCoursesGroupHeader(
            title = stringResource(R.string.last_seven_days),
            count = (lazyPagingItems[0] as CompletedCourses.Last7Days).headerCount
        )
    }

    // The divider count uses only the recent courses, so this section's layout is independent of
    // the older ones.
    itemsInGrid(
        recentlyCompletedCourseItems,
        columns,
        horizontalSpacerWidth = 24.dp
    ) { item, index ->
        val shouldShowDividerLine = shouldShowDividerLine(
            columns,
            recentlyCompletedCourseItems.size,
            index
        )
        CompletedCourseItemCard(
            item as CompletedCourses.Course,
            shouldShowDividerLine,
            enabled,
            onClick
        )
    }
    // Index of the first older course: skips both headers and the recent courses
    return headerCount + 2
}

/**
 * Shows one course as a title row with a colour bar, then a row with the completion date on the
 * left and the optional version on the right. A divider may follow. The whole column calls onClick
 * when enabled is true; otherwise taps are ignored.
 */
@Composable
private fun CompletedCourseItemCard(
    course: CompletedCourses.Course,
    showDividerLine: Boolean = true,
    enabled: Boolean,
    onClick: (CompletedCourses.Course) -> Unit
) {
    val utils = CourseDetailsUtils()
    // Requires a non-null completion timestamp; the !! throws otherwise. The formatted date is
    // also forced non-null where it is used below.
    val completionDate = utils.getJustDate(course.course.assigneeCompletionTimestamp!!)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimensions.horizontalPadding)
            .clickable(enabled = enabled) {
                onClick(course)
            }
    ) {
        Column(
            modifier = Modifier
                .padding(vertical = 16.dp)
                .fillMaxWidth()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Colored bar showing the course's cover color
                HorizontalDivider(
                    modifier = Modifier
                        .padding(top = 3.dp, end = dimensionResource(id = R.dimen.margin_8dp))
                        .height(dimensionResource(R.dimen.my_course_color_indicator_height))
                        .width(4.dp),
                    color = Color(
                        course.course.coverColor.toColorIntOrDefaultCourseColor()
                    )
                )
                // The title is cut to one line with an ellipsis so every card keeps the same
                // height.
                Text(
                    text = course.course.title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(id = R.string.completed_text_with_date, completionDate!!),
                    modifier = Modifier.padding(start = 12.dp, top = 4.dp),
                    color = colorResource(id = R.color.neutral_600),
                    fontSize = 15.sp
                )

                // With no version the text is null and is shown as an empty string. Both Texts
                // stay in the row, so SpaceBetween still keeps the date at the start.
                val versionText: String? =
                    course.course.version?.let {
                        stringResource(id = R.string.course_version, it.toInt())
                    }

                Text(
                    text = versionText ?: "",
                    color = colorResource(id = R.color.neutral_600),
                    fontSize = 15.sp
                )
            }
        }
        // The caller decides this per item through shouldShowDividerLine and the item's grid
        // position.
        if (showDividerLine) {
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp),
                color = colorResource(R.color.neutral_300)
            )
        }
    }
}

/**
 * Renders a section header: the title on the left and a pluralised course count on the right, on
 * the surface colour so it stays opaque over scrolled content.
 */
@Composable
fun CompletedCoursesGroupHeader(
    title: String,
    count: Int
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colorScheme.surface)
            .padding(horizontal = Dimensions.horizontalPadding, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = LocalContext.current.resources.getQuantityString(R.plurals.courses_count, count, count),
            color = colorResource(id = R.color.neutral_600),
            fontSize = 17.sp
        )
    }
}

/**
 * Shows the empty-list message by inflating an XML layout through view binding inside Compose.
 */
@Composable
fun DisplayEmptyListView() {
    // The string is resolved here because the update lambda below is not a composable scope and
    // cannot call stringResource.
    val message = stringResource(id = R.string.empty_completed_team_course_list_message)
    AndroidViewBinding(EmptyCourseListBinding::inflate) {
        // The update block runs after inflation and again on recomposition, so the text stays
        // current.
        messageText.text = message
    }
}

/**
 * Builds an explicit intent for CourseDetailActivity carrying the selected assignment and whether
 * it came from the completed list. Putting the assignment as an extra requires CourseAssignment to
 * match a putExtra overload, such as Parcelable or Serializable.
 */
fun getCourseDetailIntent(
    context: Context,
    item: CourseAssignment,
    isCompletedCourse: Boolean
): Intent {
    val intent = Intent(context, CourseDetailActivity::class.java)
    intent.apply {
        putExtra(
            "SELECTED_ASSIGNED_COURSE",
            item
        )
        putExtra(
            "COMPLETED_COURSE_SELECTED",
            isCompletedCourse
        )
    }
    return intent
}
