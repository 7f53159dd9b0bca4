/*
 * Builds the navigation action that leads from the course due-dates screen to the mark-complete
 * screen. The companion factory is the only way to get an instance. It returns a NavDirections
 * whose action id and argument Bundle are read when navigating, with the six values stored under
 * fixed string keys.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ScreenType
import java.io.Serializable

public class CoursesDueDatesFragmentDirections private constructor() {
  /**
   * Being a data class, two actions built with the same six values compare equal.
   */
  private data class ActionReportingCourseDueDatesFragmentToMarkCompleteFragment(
    val screenType: ScreenType,
    val teamId: String,
    val courseId: String,
    val courseName: String,
    val learnerName: String,
    val requireComments: Boolean,
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_reporting_course_due_dates_fragment_to_mark_complete_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The check runs against the ScreenType class, not the passed value, so every call takes
        // the same branch; an enum ScreenType lands in the Serializable branch because every Java
        // enum is Serializable.
        if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putParcelable("screenType", screenType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
          result.putSerializable("screenType", screenType as Serializable)
        } else {
          // The exception is raised on each read of arguments, not when the action is created.
          throw UnsupportedOperationException(ScreenType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("teamId", this.teamId)
        result.putString("courseId", this.courseId)
        result.putString("courseName", this.courseName)
        result.putString("learnerName", this.learnerName)
        result.putBoolean("requireComments", this.requireComments)
        return result
      }
  }

  public companion object {
    public fun actionReportingCourseDueDatesFragmentToMarkCompleteFragment(
      screenType: ScreenType,
      teamId: String,
      courseId: String,
      courseName: String,
      learnerName: String,
      requireComments: Boolean,
    ): NavDirections = ActionReportingCourseDueDatesFragmentToMarkCompleteFragment(screenType,
        teamId, courseId, courseName, learnerName, requireComments)
  }
}
