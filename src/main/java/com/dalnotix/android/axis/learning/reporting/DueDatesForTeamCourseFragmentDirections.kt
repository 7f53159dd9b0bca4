/*
 * Builds the navigation action from the team course due-dates screen to the mark-complete screen.
 * The companion factory takes six values and wraps them in a private NavDirections, whose
 * arguments getter packs them into a new Bundle under fixed keys every time it is read.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ScreenType
import java.io.Serializable

class DueDatesForTeamCourseFragmentDirections private constructor() {
  private data class ActionReportingDueDatesForTeamCourseFragmentToMarkCompleteFragment(
    public val screenType: ScreenType,
    public val teamId: String,
    public val courseId: String,
    public val courseName: String,
    public val learnerName: String,
    public val requireComments: Boolean,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_reporting_due_dates_for_team_course_fragment_to_mark_complete_fragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // ScreenType is stored as Parcelable if its class implements Parcelable, otherwise as
        // Serializable; the check is on the class, so every call takes the same branch.
        if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putParcelable("screenType", this.screenType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putSerializable("screenType", this.screenType as Serializable)
        } else {
          // This is reached only if ScreenType implements neither interface, and it fails when
          // arguments is read, not when the action is built.
          throw UnsupportedOperationException(ScreenType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The keys are the property names, so the receiving screen must read these exact strings.
        result.putString("teamId", this.teamId)
        result.putString("courseId", this.courseId)
        result.putString("courseName", this.courseName)
        result.putString("learnerName", this.learnerName)
        result.putBoolean("requireComments", this.requireComments)
        return result
      }
  }

  public companion object {
    public fun actionReportingDueDatesForTeamCourseFragmentToMarkCompleteFragment(
      screenType: ScreenType,
      teamId: String,
      courseId: String,
      courseName: String,
      learnerName: String,
      requireComments: Boolean,
    ): NavDirections =
        ActionReportingDueDatesForTeamCourseFragmentToMarkCompleteFragment(screenType, teamId,
        courseId, courseName, learnerName, requireComments)
  }
}
