/*
 * Feeds the steps of one course assignment into a RecyclerView. Each row is created through the
 * view holder's factory with the shared sign-off listener. On bind, the row gets its step, whether
 * it is the last row, and the assignment-wide sign-off flag and optional step review data.
 */
package com.dalnotix.android.axis.learning.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.api.CourseAssignment

class AssigneeDetailCourseStepAdapter(
    private val courseAssignment: CourseAssignment,
    private val remoteSignOffEnabled: Boolean,
    private val remoteSignOffListener: OnRemoteSignOffListener,
    private val stepsDataForUgc: CoachingApprovalsStepsData?
) :
    RecyclerView.Adapter<AssigneeDetailCourseStepViewHolder>() {

    /**
     * Read once when the adapter is built, so the item count and every bind index into this same
     * list.
     */
    private val courseSteps = courseAssignment.steps
    override fun getItemCount(): Int {
        return courseSteps.size
    }

    override fun onBindViewHolder(holder: AssigneeDetailCourseStepViewHolder, position: Int) {
        holder.bindCourseAssignmentStep(
            courseSteps[position],
            position == courseSteps.size - 1,
            courseAssignment,
            remoteSignOffEnabled,
            stepsDataForUgc
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AssigneeDetailCourseStepViewHolder {
        return AssigneeDetailCourseStepViewHolder.from(parent, remoteSignOffListener)
    }
}
