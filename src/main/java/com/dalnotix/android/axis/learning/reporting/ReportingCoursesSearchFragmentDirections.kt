/*
 * Builds the navigation actions from the reporting course search screen to two destinations, each
 * carrying one course details object under the "courseDetails" argument key. The companion's
 * factory functions wrap that object in a private data class implementing NavDirections, whose
 * actionId picks the route and whose arguments supplies the Bundle. The Bundle is built fresh on
 * every read: Parcelable is preferred, Serializable is the fallback, and a type supporting neither
 * throws.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.api.FieldReportCourseDetails
import java.io.Serializable

/**
 * The private constructor means only the companion's functions are used and the class itself is
 * never instantiated.
 */
public class ReportingCoursesSearchFragmentDirections private constructor() {
  public companion object {
    public fun actionReportingCourseSearchFragmentToReportingCourseDetailsFragment(courseDetails: FieldReportCourseDetails): NavDirections =
        ActionReportingCourseSearchFragmentToReportingCourseDetailsFragment(courseDetails)

    public fun actionCourseSearchToCourseDueDatesFragment(courseDetails: CourseDetails): NavDirections = ActionCourseSearchToCourseDueDatesFragment(courseDetails)
  }

  private data class ActionReportingCourseSearchFragmentToReportingCourseDetailsFragment(
    public val courseDetails: FieldReportCourseDetails
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_reporting_course_search_fragment_to_reporting_course_details_fragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tested first, so a type implementing both interfaces is stored as
        // Parcelable; the test uses the declared class, not the runtime object.
        if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
          result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
          result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
          // Raised only when arguments is read, not when the factory creates the action.
          throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionCourseSearchToCourseDueDatesFragment(
    public val courseDetails: CourseDetails
  ) : NavDirections {
    public override val actionId: Int = R.id.action_course_search_to_courseDueDatesFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Same selection as the other action; both store under "courseDetails", so each
        // destination reads that key.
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
}
