/*
 * Matches course detail rows by the step's assignedCourseStepId and compares their contents by
 * equality. A row with no step has a null id, so any two section headers are treated as the same
 * item.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import androidx.recyclerview.widget.DiffUtil

import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader

internal class StepsDiffCallBack: DiffUtil.ItemCallback<CourseDetailStepOrSectionHeader>() {

  override fun areItemsTheSame(
    oldItem: CourseDetailStepOrSectionHeader,
    newItem: CourseDetailStepOrSectionHeader
  ): Boolean {
    return oldItem.step?.assignedCourseStepId == newItem.step?.assignedCourseStepId
  }

  override fun areContentsTheSame(
    oldItem: CourseDetailStepOrSectionHeader,
    newItem: CourseDetailStepOrSectionHeader
  ): Boolean {
    return oldItem == newItem
  }
}
