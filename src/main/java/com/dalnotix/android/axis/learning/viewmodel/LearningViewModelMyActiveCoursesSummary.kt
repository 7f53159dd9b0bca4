package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.ActiveCourses

/**
 * Picks the header between two adjacent courses, where one is null at the list start. Null means
 * no header, as at the list end or between courses in the same state.
 */
internal suspend fun myActiveCoursesSummary(
    one: ActiveCourses.Course?,
    two: ActiveCourses.Course?,
): ActiveCourses? = when {
    one == null && two?.progressState?.isInProgress == true ->
        // no course before and the next one is in progress, so show the in-progress header
        ActiveCourses.InProgressCount(two.progressState.headerCount)

    one == null && two?.progressState?.isInProgress == false ->
        // no course before and the next one is not started, so show the not-started header
        ActiveCourses.UnStartedCount(two.progressState.headerCount)

    one?.progressState?.isInProgress == true && two?.progressState?.isInProgress == false ->
        // a course in progress followed by a course not started, so show the header UI for the latter
        ActiveCourses.UnStartedCount(two.progressState.headerCount)

    else -> null
}
