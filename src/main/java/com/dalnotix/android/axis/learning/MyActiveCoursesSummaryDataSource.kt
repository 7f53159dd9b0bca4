package com.dalnotix.android.axis.learning

import com.dalnotix.api.CourseAssignment

/**
 * Exact, case-sensitive type match; a course with no steps returns false.
 */
fun CourseAssignment.isCoachingCourse(): Boolean =
  steps.any { step -> step.type == "coachingAndFeedback" }
