/*
 * Builds the three navigation actions that leave the update activity fragment, each pairing an
 * action id from R with a Bundle holding its one argument. Callers use the companion factories,
 * which return the private action classes as NavDirections. Each arguments Bundle is rebuilt on
 * every read. It stores the argument as a Parcelable or a Serializable depending on which
 * interface the argument's type implements at run time, and throws UnsupportedOperationException
 * if it implements neither.
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.dalnotix.android.axis.R
import com.dalnotix.api.FieldReportCourseDetails
import com.dalnotix.api.Team

import java.io.Serializable

/**
 * The private constructor leaves the class as nothing more than a holder for its companion
 * factories.
 */
class UpdateActivityFragmentDirections private constructor() {
    companion object {
        fun actionUpdateActivityFragmentToShowTeamDialogFragment(
            currentTeam: Team
        ): NavDirections = ActionUpdateActivityFragmentToShowTeamDialogFragment(currentTeam)

        /**
         * teamBundle travels as one nested Bundle under the key "teamBundle"; it is not merged
         * into the action's own arguments.
         */
        fun actionUpdateActivityFragmentToManageTeamActivity(teamBundle: Bundle): NavDirections =
                ActionUpdateActivityFragmentToManageTeamActivity(teamBundle)

        fun actionUpdateActivityFragmentToReportingCourseDetailsFragment(courseDetails:
                FieldReportCourseDetails): NavDirections =
                ActionUpdateActivityFragmentToReportingCourseDetailsFragment(courseDetails)
    }

    /**
     * Because these are data classes, two actions with equal arguments compare equal.
     */
    private data class ActionUpdateActivityFragmentToShowTeamDialogFragment(
        val currentTeam: Team
    ) : NavDirections {
        override val actionId: Int = R.id.action_updateActivityFragment_to_show_team_dialog_fragment

        /**
         * This is a getter rather than a stored value, so each read reflects currentTeam and hands
         * the caller a fresh Bundle it may change.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
                result.putParcelable("currentTeam", this.currentTeam as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
                result.putSerializable("currentTeam", this.currentTeam as Serializable)
            } else {
                throw UnsupportedOperationException(Team::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    private data class ActionUpdateActivityFragmentToManageTeamActivity(
        val teamBundle: Bundle
    ) : NavDirections {
        override val actionId: Int = R.id.action_updateActivityFragment_to_manage_team_activity

        override val arguments: Bundle get() {
            val result = Bundle()
            // Bundle implements Parcelable, so this branch is always taken and the other two are
            // never reached.
            if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
                result.putParcelable("teamBundle", this.teamBundle as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                result.putSerializable("teamBundle", this.teamBundle as Serializable)
            } else {
                throw UnsupportedOperationException(Bundle::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    private data class ActionUpdateActivityFragmentToReportingCourseDetailsFragment(
        val courseDetails: FieldReportCourseDetails
    ) : NavDirections {
        override val actionId: Int = R.id.action_updateActivityFragment_to_reporting_course_details_fragment

        override val arguments: Bundle get() {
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
}
