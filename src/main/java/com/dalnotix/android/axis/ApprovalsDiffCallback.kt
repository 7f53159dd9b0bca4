/*
 * Lets DiffUtil match TeamCourseAssignee rows. Two rows count as the same item when their
 * courseAssignment values are equal, and as unchanged only when the whole objects are equal.
 */
package com.dalnotix.android.axis

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee

class ApprovalsDiffCallback : DiffUtil.ItemCallback<TeamCourseAssignee>() {
    override fun areItemsTheSame(
        oldItem: TeamCourseAssignee,
        newItem: TeamCourseAssignee
    ): Boolean {
        return oldItem.courseAssignment == newItem.courseAssignment
    }

    override fun areContentsTheSame(
        oldItem: TeamCourseAssignee,
        newItem: TeamCourseAssignee
    ): Boolean {
        return oldItem == newItem
    }
}
