/*
 * Builds the navigation action from the team-course search screen to the assigned-courses
 * reporting screen. Callers use the companion factory, which wraps the course details and the
 * dueItems flag in a private NavDirections. The navigation controller then reads actionId and
 * arguments from it. The arguments getter builds a new Bundle on each access and stores the
 * details in the form that their class supports.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import java.io.Serializable

/**
 * The constructor is private, so the class serves only as a holder for its companion factory.
 */
class TeamCoursesSearchFragmentDirections private constructor() {
    private data class ActionTeamCoursesSearchFragmentToReportingAssignedCoursesFragment(
        val assignedCourseDetails: AssignedCourseNavigationData,
        val dueItems: Boolean
    ) : NavDirections {
        override val actionId: Int =
                R.id.action_team_courses_search_fragment_to_reportingAssignedCoursesFragment

        override val arguments: Bundle
            get() {
                val __result = Bundle()
                // Parcelable is checked first, so a class implementing both interfaces is stored
                // with putParcelable.
                if (Parcelable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
                    __result.putParcelable("assignedCourseDetails",
                            this.assignedCourseDetails as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
                    __result.putSerializable("assignedCourseDetails",
                            this.assignedCourseDetails as Serializable)
                } else {
                    // Any other type fails only when arguments is read, not when the action is
                    // created.
                    throw UnsupportedOperationException(AssignedCourseNavigationData::class.java.name +
                            " must implement Parcelable or Serializable or must be" +
                            " an Enum.")
                }
                __result.putBoolean("dueItems", this.dueItems)
                return __result
            }
    }

    companion object {
        /**
         * The return type is NavDirections, so callers never see the private implementing class.
         */
        fun actionTeamCoursesSearchFragmentToReportingAssignedCoursesFragment(assignedCourseDetails: AssignedCourseNavigationData,
                                                                              dueItems: Boolean): NavDirections =
                ActionTeamCoursesSearchFragmentToReportingAssignedCoursesFragment(assignedCourseDetails,
                        dueItems)
    }
}
