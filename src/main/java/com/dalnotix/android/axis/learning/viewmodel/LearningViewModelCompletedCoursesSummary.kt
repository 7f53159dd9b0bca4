package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.CompletedCourses

/**
 * Picks the header between two adjacent completed courses, where one is null at the list start.
 * Null means no header, as at the list end or between two courses of equal recency.
 */
internal suspend fun myCompletedCoursesSummary(
    one: CompletedCourses.Course?,
    two: CompletedCourses.Course?,
): CompletedCourses? = when {
    one == null && two?.recentState?.isRecent == true ->
        // no course before and the next one is within "completed in the last 7 days", so show that header
        CompletedCourses.Last7Days(two.recentState.headerCount)

    one == null && two?.recentState?.isRecent == false ->
        // no course before and the next one is outside "completed in the last 7 days", so show the older header
        CompletedCourses.Older(two.recentState.headerCount)

    one?.recentState?.isRecent == true && two?.recentState?.isRecent == false ->
        // a course within "completed in the last 7 days" followed by a course outside it,
        // so show the header UI for the latter
        CompletedCourses.Older(two.recentState.headerCount)

    else -> null
}
