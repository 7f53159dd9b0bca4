/*
 * Holds one course-detail list row, either a section header or a step.
 */
package com.dalnotix.android.axis.learning

import com.dalnotix.api.CourseAssignmentStep

data class CourseDetailStepOrSectionHeader(
    val isCompleted: Boolean,
    val isHeader: Boolean,
    val step: CourseAssignmentStep?
)
