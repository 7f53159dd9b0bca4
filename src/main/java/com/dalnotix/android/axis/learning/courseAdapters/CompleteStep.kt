/*
 * Callback contract for marking a single course assignment step complete.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import com.dalnotix.api.CourseAssignmentStep

internal interface CompleteStep {
  fun markComplete(step: CourseAssignmentStep)
}
