/*
 * Lists team members' course assignments in a RecyclerView. ListAdapter diffs each submitted list
 * with ApprovalsDiffCallback, creates holders through ApprovalsViewHolder.from and binds one
 * TeamCourseAssignee per row. Binding fills in the name, username, version and progress from
 * CourseAssignmentUtils, then chooses which progress views to show from the completion status.
 * Tapping a row navigates to the assignee details with that item as the argument.
 */
package com.dalnotix.android.axis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ManagerDetailListItemBinding
import com.dalnotix.android.axis.learning.ui.AssignmentCompletionStatus
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils

class PendingApprovalsAdapter
    : ListAdapter<TeamCourseAssignee, PendingApprovalsAdapter.ApprovalsViewHolder>(ApprovalsDiffCallback()) {

    override fun onBindViewHolder(holder: ApprovalsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApprovalsViewHolder {
        return ApprovalsViewHolder.from(parent)
    }

    // The private constructor means holders are built only through from, which inflates the row
    // without attaching it to the parent, because RecyclerView attaches it itself.
    class ApprovalsViewHolder private constructor(val itemBinding: ManagerDetailListItemBinding)
        : RecyclerView.ViewHolder(itemBinding.root) {

        companion object {
            fun from(parent: ViewGroup): ApprovalsViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ManagerDetailListItemBinding.inflate(inflater, parent, false)
                return ApprovalsViewHolder(binding)
            }
        }

        fun bind(item: TeamCourseAssignee) {
            val name = "${item.userDetails.firstName} ${item.userDetails.lastName}"
            with (itemBinding) {
                val context = root.context
                assigneeName.text = name
                assigneeUsername.text = item.userDetails.username
                courseVersion.text = context.getString(R.string.version_number,
                        item.courseAssignment.version)
                // The bar's progress and max come from the same assignment, and the same true flag
                // is passed here as to the percent and status calls, so the bar, the text and the
                // status views agree.
                with (progressBar) {
                    this.progress = CourseAssignmentUtils.assigneeProgress(item.courseAssignment, true)
                    this.max = CourseAssignmentUtils.courseStepCount(item.courseAssignment)
                }
                progressText.text = context.getString(R.string.manager_detail_item_progress_text,
                        CourseAssignmentUtils.assigneeProgressPercent(item.courseAssignment, true))
                // The timestamp view is hidden again on every bind because holders are recycled
                // between rows.
                completedWithTimestamp.visibility = View.GONE

                val completionStatus = CourseAssignmentUtils.assignmentCompletionStatus(item.courseAssignment, true)
                completionStatus(completionStatus)
            }
            // The listener is replaced on each bind so it captures the current item, which the
            // generated action passes to the assignee details screen.
            itemBinding.root.setOnClickListener {
                val action = PendingApprovalsFragmentDirections
                        .actionPendingApprovalsToAssigneeDetails(item)
                it.findNavController().navigate(action)
            }
        }

        /**
         * Every branch sets all three views, so a recycled holder never keeps visibility from an
         * earlier row. The complete states use INVISIBLE, which keeps the row's layout, while
         * NotStarted uses GONE so the not-started label takes the space of the progress views.
         */
        fun completionStatus(assignmentStatus: AssignmentCompletionStatus) {
            when (assignmentStatus) {
                AssignmentCompletionStatus.Complete -> {
                    with (itemBinding) {
                        notStarted.visibility = View.INVISIBLE
                        progressText.visibility = View.INVISIBLE
                        progressBar.visibility = View.INVISIBLE
                    }
                }

                AssignmentCompletionStatus.InProgress -> {
                    with (itemBinding) {
                        notStarted.visibility = View.INVISIBLE
                        progressText.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                    }
                }

                AssignmentCompletionStatus.NotStarted -> {
                    with (itemBinding) {
                        notStarted.visibility = View.VISIBLE
                        progressText.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                }

                // A step pending approval is shown the same way as InProgress, with the bar and
                // percentage visible.
                AssignmentCompletionStatus.InProgressPendingApproval  -> {
                    with (itemBinding) {
                        notStarted.visibility = View.INVISIBLE
                        progressText.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                    }
                }
                // Shown the same way as Complete, with all progress views hidden.
                AssignmentCompletionStatus.CompleteNeedingStepApproval -> {
                    with(itemBinding) {
                        notStarted.visibility = View.INVISIBLE
                        progressText.visibility = View.INVISIBLE
                        progressBar.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}
