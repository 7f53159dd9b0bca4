/*
 * True for the not-started header or any course not in progress; every other entry gives false.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.ActiveCourses

internal suspend fun myNotStartedCourses(courses: ActiveCourses): Boolean {
    return courses is ActiveCourses.UnStartedCount ||
        (courses is ActiveCourses.Course && !courses.progressState.isInProgress)
}
