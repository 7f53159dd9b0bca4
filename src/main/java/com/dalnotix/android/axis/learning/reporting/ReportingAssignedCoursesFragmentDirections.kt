/*
 * Builds the navigation action that leads from the reporting assigned-courses screen to the
 * mark-complete screen. Both the outer constructor and the action class are private, so the
 * companion factory is the only way to get an action, and it hands it back as NavDirections. The
 * actionId names the route, and each read of arguments packs the six values into a new Bundle
 * under their parameter names.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ScreenType
import java.io.Serializable

public class ReportingAssignedCoursesFragmentDirections private constructor() {
    /**
     * As a data class, two actions built with equal arguments compare equal.
     */
    private data class ActionReportingAssignedCoursesFragmentToMarkCompleteFragment(
        val screenType: ScreenType,
        val teamId: String,
        val courseId: String,
        val courseName: String,
        val learnerName: String,
        val requireComments: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_reportingAssignedCoursesFragment_to_mark_complete_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is tested before Serializable; an enum class implements Serializable
                // in Java, so an enum ScreenType takes the second branch.
                if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java)) {
                    result.putParcelable("screenType", this.screenType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
                    result.putSerializable("screenType", this.screenType as Serializable)
                } else {
                    throw UnsupportedOperationException(ScreenType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }

                // The receiving screen must read these exact key names, because each value is
                // stored under its parameter's name.
                result.putString("teamId", this.teamId)
                result.putString("courseId", this.courseId)
                result.putString("courseName", this.courseName)
                result.putString("learnerName", this.learnerName)
                result.putBoolean("requireComments", this.requireComments)
                return result
            }
    }

    public companion object {
        public fun actionReportingAssignedCoursesFragmentToMarkCompleteFragment(
            screenType: ScreenType,
            teamId: String,
            courseId: String,
            courseName: String,
            learnerName: String,
            requireComments: Boolean
        ): NavDirections = ActionReportingAssignedCoursesFragmentToMarkCompleteFragment(
            screenType,
            teamId, courseId, courseName, learnerName, requireComments)
    }
}
