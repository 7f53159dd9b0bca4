/*
 * Builds the navigation action that goes from the team due-dates screen to the mark-complete
 * screen, carrying six values. Callers can only get it through the companion factory, because both
 * the outer constructor and the action's data class are private, so callers see only
 * NavDirections. The action pairs a fixed action id with a Bundle that is rebuilt from the fields
 * each time arguments is read.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ScreenType
import java.io.Serializable

class TeamsDueDatesFragmentDirections private constructor() {
  private data class ActionReportingTeamDueDatesFragmentToMarkCompleteFragment(
    val screenType: ScreenType,
    val teamId: String,
    val courseId: String,
    val courseName: String,
    val learnerName: String,
    val requireComments: Boolean
  ) : NavDirections {
    /**
     * The resource id is read once when each instance is created and tells the navigator which
     * action to run.
     */
    override val actionId: Int = R.id.action_reporting_team_due_dates_fragment_to_mark_complete_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // ScreenType is stored as Parcelable if it implements that interface, or else as
        // Serializable, and reading arguments throws if it implements neither.
        if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putParcelable("screenType", this.screenType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putSerializable("screenType", this.screenType as Serializable)
        } else {
          throw UnsupportedOperationException(ScreenType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Each key matches its field name, so the receiving screen must read these exact keys.
        result.putString("teamId", this.teamId)
        result.putString("courseId", this.courseId)
        result.putString("courseName", this.courseName)
        result.putString("learnerName", this.learnerName)
        result.putBoolean("requireComments", this.requireComments)
        return result
      }
  }

  companion object {
    fun actionReportingTeamDueDatesFragmentToMarkCompleteFragment(
      screenType: ScreenType,
      teamId: String,
      courseId: String,
      courseName: String,
      learnerName: String,
      requireComments: Boolean
    ): NavDirections =
        ActionReportingTeamDueDatesFragmentToMarkCompleteFragment(screenType, teamId, courseId,
            courseName, learnerName, requireComments)
  }
}
