/*
 * Builds the active-courses part of a lazy list from one paged list. In that list an in-progress
 * count header, when present, sits at index 0 and is followed by its courses, then comes a
 * not-started count header and its courses. showActiveCoursesItems renders a capped preview of
 * both groups. In it, showInProgressItems emits the in-progress header and grid and returns the
 * index where not-started courses begin, and the caller uses that index to find the not-started
 * header. showAllActiveCoursesItems renders one group in full, choosing the in-progress group
 * whenever index 0 holds its header.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.paging.compose.LazyPagingItems

import com.dalnotix.android.axis.AllCoursesType
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ActiveCourses
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.home.shouldShowDividerLine
import com.dalnotix.android.home.toColorIntOrDefaultCourseColor

import theme.Dimensions

/**
 * Caps on how many courses each group previews: 4 when there is more than one column, 3 for a
 * single column.
 */
const val MAX_ACTIVE_COURSE_ITEM_FOR_TWO_COLUMN = 4
const val MAX_ACTIVE_COURSE_ITEM_FOR_ONE_COLUMN = 3

/**
 * Header for the in-progress group; a view-all click is forwarded to onViewAllClick as
 * AllCoursesType.InProgressActive.
 */
@Composable
fun ShowActiveInProgressHeader(
    it: ActiveCourses.InProgressCount,
    modifier: Modifier,
    onViewAllDisabled: Boolean = false,
    onViewAllClick: (AllCoursesType) -> Unit,
    viewAllLinkClickable: Boolean
) {
    MyCourseGroupHeader(
        text = stringResource(R.string.in_progress),
        count = it.headerCount,
        modifier = modifier,
        viewAllLinkClickable = viewAllLinkClickable,
        onViewAllClick = { onViewAllClick(AllCoursesType.InProgressActive) },
        onViewAllDisabled = onViewAllDisabled
    )
}

/**
 * Header for the not-started group; a view-all click is forwarded as
 * AllCoursesType.NotStartedActive, and the link is clickable unless the caller says otherwise.
 */
@Composable
private fun ShowActiveUnStartedHeader(
    count: ActiveCourses.UnStartedCount,
    onViewAllDisabled: Boolean,
    modifier: Modifier,
    viewAllLinkClickable: Boolean = true,
    onViewAllClick: (AllCoursesType) -> Unit
) {
    MyCourseGroupHeader(
        text = stringResource(R.string.assignee_detail_item_not_started),
        count = count.headerCount,
        modifier = modifier,
        viewAllLinkClickable = viewAllLinkClickable,
        onViewAllClick = { onViewAllClick(AllCoursesType.NotStartedActive) },
        onViewAllDisabled = onViewAllDisabled
    )
}

fun LazyListScope.showActiveCoursesItems(
    lazyPagingItems: LazyPagingItems<ActiveCourses>,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    columns: Int,
    onViewAllDisabled: Boolean = false,
    onViewAllClick: (AllCoursesType) -> Unit,
    onClick: (ActiveCourses) -> Unit
) {
    var shouldShowTwoColumns = columns > 1
    // Index of the first not-started course; it stays 1 when there is no in-progress group,
    // because the not-started header then sits at index 0.
    var positionIncrement = 1
    // peek reads the row without notifying Paging of an item access, and the emptiness guard keeps
    // peek(0) off an empty list.
    val headerRow =
        if (lazyPagingItems.itemSnapshotList.items.isNotEmpty()) lazyPagingItems.peek(0) else null
    if (headerRow is ActiveCourses.InProgressCount) {
        // For example, an in-progress header count of 2 returns 4, so the not-started header is
        // read from index 3.
        positionIncrement = showInProgressItems(
            headerRow = headerRow,
            lazyPagingItems = lazyPagingItems,
            onViewAllDisabled = onViewAllDisabled,
            dueDateEnabled = dueDateEnabled,
            enabled = enabled,
            showAll = false,
            columns = columns,
            onViewAllClick = onViewAllClick,
            onClick = onClick
        )
    }

    // Last loaded index, because itemSnapshotList.items counts only loaded rows.
    val totalSize = lazyPagingItems.itemSnapshotList.items.size - 1
    val unStartedDisplayCount =
        if (shouldShowTwoColumns) MAX_ACTIVE_COURSE_ITEM_FOR_TWO_COLUMN else MAX_ACTIVE_COURSE_ITEM_FOR_ONE_COLUMN
    // The not-started section is drawn only when a row exists at the first not-started course
    // index. The cast below throws if the row before it is not an UnStartedCount.
    if (totalSize >= positionIncrement) {
        val unStartedCount =
            lazyPagingItems[positionIncrement - 1] as ActiveCourses.UnStartedCount
        // Example with 10 loaded rows, courses starting at index 4, two columns and a not-started
        // count of 6: toIndex = min(4 + min(4, 6), 10) = 8, so 4 courses are shown. The outer
        // minOf stops the slice at the loaded end.
        val unStartedRowItems = lazyPagingItems.itemSnapshotList.items.subList(
            fromIndex = positionIncrement,
            toIndex = minOf(positionIncrement + minOf(unStartedDisplayCount, unStartedCount.headerCount), totalSize + 1)
        )
        item {
            // The view-all link is clickable when the slice size differs from the header count, as
            // with 4 of 6 above; it is also clickable when fewer rows are loaded than the count.
            ShowActiveUnStartedHeader(
                count = unStartedCount,
                onViewAllDisabled,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimensions.horizontalPadding),
                viewAllLinkClickable = unStartedRowItems.size != unStartedCount.headerCount,
                onViewAllClick = onViewAllClick
            )
        }
        itemsInGrid(
            list = unStartedRowItems,
            columns = columns,
        ) { course: ActiveCourses, index: Int ->
            val shouldShowDivider =
                shouldShowDividerLine(
                    columnNumber = columns,
                    totalItem = unStartedRowItems.size,
                    currentItemIndex = index
                )
            // Rows in the slice that are not not-started courses draw nothing here.
            ShowUnstartedCourseItem(
                course = course,
                shouldShowPastDueData = dueDateEnabled,
                courseHomeButtonVisible = enabled,
                showDividerLine = shouldShowDivider,
                columns = columns,
                onClick = onClick
            )
        }
    }
}

/**
 * When index 0 holds the in-progress header, every loaded in-progress course is shown and the
 * not-started group is not drawn at all. Otherwise index 0 must hold the not-started header.
 */
fun LazyListScope.showAllActiveCoursesItems(
    lazyPagingItems: LazyPagingItems<ActiveCourses>,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    columns: Int,
    onViewAllDisabled: Boolean = false,
    onViewAllClick: (AllCoursesType) -> Unit,
    onClick: (ActiveCourses) -> Unit
) {
    val headerRow =
        if (lazyPagingItems.itemSnapshotList.items.isNotEmpty()) lazyPagingItems.peek(0) else null
    if (headerRow is ActiveCourses.InProgressCount) {
        showInProgressItems(
            headerRow = headerRow,
            lazyPagingItems = lazyPagingItems,
            onViewAllDisabled = onViewAllDisabled,
            dueDateEnabled = dueDateEnabled,
            enabled = enabled,
            showAll = true,
            columns = columns,
            onViewAllClick = onViewAllClick,
            onClick = onClick
        )
    } else {
        val itemsCount = lazyPagingItems.itemSnapshotList.items.size - 1
        if (itemsCount >= 1) {
            // Reads index 0; the cast throws if that row is anything other than an UnStartedCount.
            val unStartedCount = lazyPagingItems[1 - 1] as ActiveCourses.UnStartedCount
            // viewAllLinkClickable is omitted, so the header uses its default of true.
            item {
                ShowActiveUnStartedHeader(
                    count = unStartedCount,
                    onViewAllDisabled,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimensions.horizontalPadding),
                    onViewAllClick = onViewAllClick
                )
            }
            // skip the header row of the paged list
            itemsInGrid(lazyPagingItems, columns, 1) { item: ActiveCourses?, index: Int ->
                val showDividerLine = shouldShowDividerLine(
                    columnNumber = columns,
                    totalItem = lazyPagingItems.itemSnapshotList.items.size - 1,
                    currentItemIndex = index
                )

                // item is nullable, and a null row draws nothing in ShowUnstartedCourseItem.
                ShowUnstartedCourseItem(
                    course = item,
                    shouldShowPastDueData = dueDateEnabled,
                    courseHomeButtonVisible = enabled,
                    showDividerLine = showDividerLine,
                    columns = columns,
                    onClick = onClick
                )
            }
        }
    }
}

/**
 * Draws one not-started course row. Null rows, count headers and courses whose progress state is
 * in progress draw nothing, so mixed rows can be passed in without filtering.
 */
@Composable
private fun ShowUnstartedCourseItem(
    course: ActiveCourses?,
    shouldShowPastDueData: Boolean,
    courseHomeButtonVisible: Boolean,
    showDividerLine: Boolean,
    columns: Int,
    onClick: (ActiveCourses) -> Unit
) {
    course?.let {
        if (course is ActiveCourses.Course && !course.progressState.isInProgress) {
            val dueDateWithTime = getPastDueStateWithTime(
                dueDate = course.course.dueDate ?: "",
                isEnabled = shouldShowPastDueData
            ).value

            val courseData = course.course
            // Multiplying by 1.0f makes the progress a floating-point division, so 3 of 4 steps
            // gives 0.75.
            ActiveCourseItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimensions.horizontalPadding),
                color = courseData.coverColor.toColorIntOrDefaultCourseColor(),
                title = courseData.title,
                columns = columns,
                progressValue = CourseAssignmentUtils.courseProgressValue(courseData) * 1.0f /
                    CourseAssignmentUtils.courseStepCount(courseData),
                showDividerLine = showDividerLine,
                pastDue = dueDateWithTime,
                enabled = courseHomeButtonVisible,
            ) { onClick(course) }
        }
    }
}

/**
 * Emits the in-progress header and grid, then returns headerCount + 2. This relies on the paged
 * list holding every in-progress course before the not-started header, even when fewer are shown.
 */
fun LazyListScope.showInProgressItems(
    headerRow: ActiveCourses.InProgressCount,
    lazyPagingItems: LazyPagingItems<ActiveCourses>,
    onViewAllDisabled: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    showAll: Boolean = false,
    columns: Int,
    onViewAllClick: (AllCoursesType) -> Unit,
    onClick: (ActiveCourses) -> Unit
): Int {
    val headerCount = headerRow.headerCount
    val limit = if (columns == 1) MAX_ACTIVE_COURSE_ITEM_FOR_ONE_COLUMN else MAX_ACTIVE_COURSE_ITEM_FOR_TWO_COLUMN

    //drop Header and start from course items
    val endIndex = if (showAll) headerCount else minOf(headerCount, limit)
    // The slice starts at 1 because index 0 is the header, and toIndex is capped by the loaded
    // size. Example: a header count of 5 with one column gives endIndex 3 and rows 1 to 3; with
    // showAll, endIndex is 5 and the slice holds rows 1 to 5 if they are loaded.
    val inProgressRowItems =
        lazyPagingItems.itemSnapshotList.items.subList(
            fromIndex = 1,
            toIndex = minOf(endIndex + 1, lazyPagingItems.itemSnapshotList.items.size)
        )
    // position after the in-progress header, its courses and the not-started header
    val newIndex = headerCount + 2
    // Reads the same row as headerRow, but through get, which does notify Paging of the access,
    // unlike peek.
    val inProgressHeader = lazyPagingItems[0] as ActiveCourses.InProgressCount
    // The link is clickable only when endIndex was cut below the header count, as with 3 of 5.
    item {
        ShowActiveInProgressHeader(
            it = inProgressHeader,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimensions.horizontalPadding),
            onViewAllDisabled = onViewAllDisabled,
            onViewAllClick = onViewAllClick,
            viewAllLinkClickable = endIndex != inProgressHeader.headerCount
        )
    }
    itemsInGrid(
        list = inProgressRowItems.take(endIndex),
        columns = columns,
    ) { item, index ->
        val course = item as ActiveCourses.Course
        val dueDateString = course.course.dueDate ?: ""
        val courseDueDateWithTime = getPastDueStateWithTime(
            dueDate = dueDateString,
            isEnabled = dueDateEnabled
        ).value

        // totalItem is the slice size, which is smaller than endIndex while rows are still
        // unloaded.
        val shouldShowDivider = shouldShowDividerLine(
            columnNumber = columns,
            totalItem = inProgressRowItems.size,
            currentItemIndex = index
        )

        ActiveCourseItem(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimensions.horizontalPadding),
            color = course.course.coverColor.toColorIntOrDefaultCourseColor(),
            title = course.course.title,
            columns = columns,
            progressValue = CourseAssignmentUtils.courseProgressValue(course.course) * 1.0f /
                CourseAssignmentUtils.courseStepCount(course.course),
            showDividerLine = shouldShowDivider,
            pastDue = courseDueDateWithTime,
            enabled = enabled,
        ) { onClick(item) }
    }
    // The index is returned even with showAll, where showAllActiveCoursesItems discards it.
    return newIndex
}
