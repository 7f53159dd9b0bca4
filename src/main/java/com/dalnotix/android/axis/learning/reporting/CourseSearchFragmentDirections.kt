/*
 * Builds the two navigation requests that leave the course search screen. Each private action
 * class pairs a fixed R.id action id with a Bundle of its arguments. The outer class has a private
 * constructor, so the companion factories are the only way in, and callers receive them as plain
 * NavDirections. Navigation reads actionId and then arguments, and only at that point are the
 * stored objects checked and put into the Bundle. The key strings here must match what the
 * receiving screen reads.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import com.dalnotix.android.axis.learning.TeamDetails
import java.io.Serializable

public class CourseSearchFragmentDirections private constructor() {
    /**
     * It is private, so callers see only NavDirections. As a data class, two requests with equal
     * details and the same dueItems flag compare equal.
     */
    private data class ActionCoursesSearchFragmentToReportingAssignedCoursesFragment(
        public val assignedCourseDetails: AssignedCourseNavigationData,
        public val dueItems: Boolean,
    ) : NavDirections {
        public override val actionId: Int =
                R.id.action_courses_search_fragment_to_reportingAssignedCoursesFragment

        /**
         * This is a getter, not a stored field: each access builds a new Bundle, so editing one
         * returned Bundle never affects the next.
         */
        public override val arguments: Bundle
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
                // The Boolean is primitive and needs no type test. It is written after the object,
                // so if the type check above throws, no partial Bundle is returned.
                result.putBoolean("dueItems", this.dueItems)
                return result
            }
    }

    /**
     * Holds two objects that are checked one after the other below. If either type is neither
     * Parcelable nor Serializable, the getter throws before it returns anything.
     */
    private data class ActionCoursesSearchFragmentToReportingDueDatesForTeamCourseFragment(
        public val teamDetails: TeamDetails,
        public val courseDetails: CourseDetails,
    ) : NavDirections {
        public override val actionId: Int =
                R.id.action_courses_search_fragment_to_reporting_due_dates_for_team_course_fragment

        public override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
                    result.putParcelable("teamDetails", this.teamDetails as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
                    result.putSerializable("teamDetails", this.teamDetails as Serializable)
                } else {
                    throw UnsupportedOperationException(TeamDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Uses the same test as teamDetails but under "courseDetails". A receiving side
                // must read that key with the CourseDetails type.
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

    public companion object {
        /**
         * Only wraps its inputs. Any UnsupportedOperationException comes later, when arguments is
         * read, not when this factory is called.
         */
        public fun actionCoursesSearchFragmentToReportingAssignedCoursesFragment(
            assignedCourseDetails: AssignedCourseNavigationData,
            dueItems: Boolean,
        ): NavDirections =
                ActionCoursesSearchFragmentToReportingAssignedCoursesFragment(assignedCourseDetails,
                dueItems)

        /**
         * Returns the due-dates action. Neither argument is checked until navigation reads
         * arguments.
         */
        public fun actionCoursesSearchFragmentToReportingDueDatesForTeamCourseFragment(
            teamDetails: TeamDetails,
            courseDetails: CourseDetails,
        ): NavDirections = ActionCoursesSearchFragmentToReportingDueDatesForTeamCourseFragment(teamDetails,
                courseDetails)
    }
}
