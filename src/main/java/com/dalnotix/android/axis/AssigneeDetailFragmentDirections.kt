/*
 * Builds the navigation requests that leave the assignee detail screen for four destinations, each
 * exposed as a factory function in the companion object. Two actions carry no arguments and use
 * the navigation library's action-only directions. The other two are private data classes that
 * hold their typed arguments. They turn those arguments into a Bundle only when the navigation
 * library reads `arguments`. Each argument is stored under a fixed string key, which the
 * destination must read back by the same name.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsSingleStepData
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

/**
 * The private constructor blocks instances, so callers only use the companion functions.
 */
class AssigneeDetailFragmentDirections private constructor() {
  /**
   * As a data class, two instances are equal when both of their arguments are equal.
   */
  private data class ActionAssigneeDetailFragmentToApprovalRequestFragment(
    val courseAssignment: CourseAssignment,
    val coachingAndFeedbackStepData: CoachingApprovalsSingleStepData
  ) : NavDirections {
    override val actionId: Int = R.id.action_assigneeDetailFragment_to_approvalRequestFragment

    /**
     * A fresh Bundle is built on every read, so later changes to the held objects show up in the
     * next read.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      // Parcelable is checked before Serializable, so a type that implements both is stored as
      // Parcelable. The check uses the declared class, so the cast below matches it.
      if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
        result.putParcelable("courseAssignment", this.courseAssignment as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
        result.putSerializable("courseAssignment", this.courseAssignment as Serializable)
      } else {
        // This is raised only when `arguments` is read during navigation, not when the directions
        // object is created.
        throw UnsupportedOperationException(CourseAssignment::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
        result.putParcelable("coachingAndFeedbackStepData", this.coachingAndFeedbackStepData as
            Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
        result.putSerializable("coachingAndFeedbackStepData", this.coachingAndFeedbackStepData as
            Serializable)
      } else {
        throw UnsupportedOperationException(CoachingApprovalsSingleStepData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * This uses the same Parcelable-then-Serializable storage as the approval request action, with
   * "activityStep" written before "courseAssignment".
   */
  private data class ActionAssigneeDetailFragmentToRemoteSignOffFragment(
    val activityStep: CourseAssignmentStep,
    val courseAssignment: CourseAssignment
  ) : NavDirections {
    override val actionId: Int = R.id.action_assigneeDetailFragment_to_remoteSignOffFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
        result.putParcelable("activityStep", this.activityStep as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
        result.putSerializable("activityStep", this.activityStep as Serializable)
      } else {
        throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
        result.putParcelable("courseAssignment", this.courseAssignment as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
        result.putSerializable("courseAssignment", this.courseAssignment as Serializable)
      } else {
        throw UnsupportedOperationException(CourseAssignment::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * With no arguments, the action-only directions give the destination an empty Bundle.
     */
    fun actionAssigneeDetailToPendingApprovals(): NavDirections =
        ActionOnlyNavDirections(R.id.action_assignee_detail_to_pending_approvals)

    fun actionAssigneeDetailToManagerDetail(): NavDirections =
        ActionOnlyNavDirections(R.id.action_assignee_detail_to_manager_detail)

    fun actionAssigneeDetailFragmentToApprovalRequestFragment(
      courseAssignment: CourseAssignment,
      coachingAndFeedbackStepData: CoachingApprovalsSingleStepData
    ): NavDirections =
        ActionAssigneeDetailFragmentToApprovalRequestFragment(courseAssignment,
        coachingAndFeedbackStepData)

    /**
     * This takes the step first and the assignment second, the reverse of the approval request
     * factory's order of its first two parameters.
     */
    fun actionAssigneeDetailFragmentToRemoteSignOffFragment(
      activityStep: CourseAssignmentStep,
      courseAssignment: CourseAssignment
    ): NavDirections =
        ActionAssigneeDetailFragmentToRemoteSignOffFragment(activityStep, courseAssignment)
  }
}
