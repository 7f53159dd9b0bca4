/*
 * Drops the paired state and keeps only the course assignment.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.api.CourseAssignment

internal suspend fun myHomeScreenCourses(
    state: Pair<CourseAssignment, *>
): CourseAssignment = state.first
