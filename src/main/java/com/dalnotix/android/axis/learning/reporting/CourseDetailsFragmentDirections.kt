/*
 * Builds navigation requests for three moves out of the course details screen, each carrying its
 * own arguments. Callers use the companion's factory functions, which return a private data class
 * typed as plain NavDirections. The navigation controller then reads that object's actionId and
 * arguments. Each read of arguments packs the stored values into a new Bundle, storing each value
 * as Parcelable or Serializable depending on its type and throwing if the type supports neither.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.api.FieldReportCourseDetails
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated; it only holds the companion
 * factories.
 */
public class CourseDetailsFragmentDirections private constructor() {
  /**
   * As a data class, two instances are equal when their teamDetails and courseDetails are equal;
   * actionId is outside the constructor and takes no part in equality.
   */
  private data class ActionReportingCourseDetailsFragmentToReportingDueDatesForTeamCourseFragment(
    public val teamDetails: TeamDetails,
    public val courseDetails: CourseDetails,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_reporting_course_details_fragment_to_reporting_due_dates_for_team_course_fragment

    /**
     * A new Bundle is built on every read, so changes made to one returned Bundle never reach
     * later reads.
     */
    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The test is on the declared TeamDetails class, not the runtime object, so every call
        // takes the same branch; Parcelable wins when a type implements both.
        if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
          result.putParcelable("teamDetails", this.teamDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
          result.putSerializable("teamDetails", this.teamDetails as Serializable)
        } else {
          // This is thrown from the getter, so the failure appears when the arguments are read,
          // not when the direction is created.
          throw UnsupportedOperationException(TeamDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Any screen reading these arguments has to use the same keys, "teamDetails" and
        // "courseDetails".
        if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java)) {
          result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
          result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
          throw UnsupportedOperationException(CourseDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Carries a single argument, stored under the key "assignedCourseDetails".
   */
  private data class ActionReportingCourseDetailsFragmentToReportingAssignedCoursesFragment(
    public val assignedCourseDetails: AssignedCourseNavigationData,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_reporting_course_details_fragment_to_reportingAssignedCoursesFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
          result.putParcelable("assignedCourseDetails",
              this.assignedCourseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
          result.putSerializable("assignedCourseDetails",
              this.assignedCourseDetails as Serializable)
        } else {
          throw UnsupportedOperationException(AssignedCourseNavigationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Uses the key "courseDetails" like the due-dates action, but the value here is a
   * FieldReportCourseDetails, so a reader must expect that type.
   */
  private data class ActionCourseDetailsToCourseSearchFragment(
    public val courseDetails: FieldReportCourseDetails,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_course_details_to_courseSearchFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
          result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
          result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
          throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * These functions are the only way outside code can build the private action classes; each
   * returns the NavDirections interface.
   */
  public companion object {
    public
        fun actionReportingCourseDetailsFragmentToReportingDueDatesForTeamCourseFragment(teamDetails: TeamDetails,
        courseDetails: CourseDetails): NavDirections =
        ActionReportingCourseDetailsFragmentToReportingDueDatesForTeamCourseFragment(teamDetails,
        courseDetails)

    public
        fun actionReportingCourseDetailsFragmentToReportingAssignedCoursesFragment(assignedCourseDetails: AssignedCourseNavigationData):
        NavDirections =
        ActionReportingCourseDetailsFragmentToReportingAssignedCoursesFragment(assignedCourseDetails)

    public
        /**
         * For example, passing a details object yields a direction whose arguments Bundle holds it
         * under "courseDetails", with actionId set to the course search action.
         */
        fun actionCourseDetailsToCourseSearchFragment(courseDetails: FieldReportCourseDetails):
        NavDirections = ActionCourseDetailsToCourseSearchFragment(courseDetails)
  }
}
