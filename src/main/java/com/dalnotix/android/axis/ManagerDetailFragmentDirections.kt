/*
 * Builds the navigation requests for two actions leaving the manager detail screen: one to a
 * mark-complete screen with course, learner and comment-flag data, and one to an assignee detail
 * screen. Each factory returns a private data class whose actionId names the route and whose
 * arguments getter builds a Bundle each time it is read.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.learning.ScreenType
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import java.io.Serializable

class ManagerDetailFragmentDirections private constructor() {
  public companion object {
    /**
     * teamId is the only nullable parameter. The getter passes it straight to putString, so a null
     * value is stored under its key rather than left out.
     */
    public fun actionManagerDetailToMarkCompleteFragment(
      screenType: ScreenType,
      teamId: String?,
      courseId: String,
      courseName: String,
      learnerName: String,
      requireComments: Boolean
    ): NavDirections = ActionManagerDetailToMarkCompleteFragment(
      screenType,
      teamId,
      courseId,
      courseName,
      learnerName,
      requireComments
    )

    public fun actionManagerDetailToAssigneeDetail(teamCourseAssignee: TeamCourseAssignee):
        NavDirections = ActionManagerDetailToAssigneeDetail(teamCourseAssignee)
  }

  private data class ActionManagerDetailToMarkCompleteFragment(
    val screenType: ScreenType,
    val teamId: String?,
    val courseId: String,
    val courseName: String,
    val learnerName: String,
    val requireComments: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_manager_detail_to_mark_complete_fragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // ScreenType is the only value in this class whose type is tested. The four strings and
        // the Boolean are put directly, with no check.
        if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putParcelable("screenType", this.screenType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putSerializable("screenType", this.screenType as Serializable)
        } else {
          throw UnsupportedOperationException(ScreenType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("teamId", this.teamId)
        result.putString("courseId", this.courseId)
        result.putString("courseName", this.courseName)
        result.putString("learnerName", this.learnerName)
        // For example, requireComments = false still writes the key with the value false, so a
        // returned Bundle holds all six keys.
        result.putBoolean("requireComments", this.requireComments)
        return result
      }
  }

  private data class ActionManagerDetailToAssigneeDetail(
    val teamCourseAssignee: TeamCourseAssignee
  ) : NavDirections {
    public override val actionId: Int = R.id.action_manager_detail_to_assignee_detail

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // Uses the same Parcelable-before-Serializable order as above. If TeamCourseAssignee
        // implements neither, reading arguments throws UnsupportedOperationException, while
        // building the request through the factory does not.
        if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
          result.putParcelable("teamCourseAssignee", this.teamCourseAssignee as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
          result.putSerializable("teamCourseAssignee", this.teamCourseAssignee as Serializable)
        } else {
          throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
