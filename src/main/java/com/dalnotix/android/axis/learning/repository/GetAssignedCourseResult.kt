/*
 * Result of fetching an assigned course: either the assignment or an error message.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.api.CourseAssignment

sealed class GetAssignedCourseResult {
    data class Success(val courseAssignment: CourseAssignment) : GetAssignedCourseResult()
    data class Error(
        val message: String
    ) : GetAssignedCourseResult()
}
