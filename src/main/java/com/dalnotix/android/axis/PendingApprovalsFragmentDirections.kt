/*
 * Builds the navigation action from pending approvals to assignee details, which carries one
 * TeamCourseAssignee in a Bundle. The private constructor allows no instances, so callers must go
 * through the companion factory.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import java.io.Serializable

class PendingApprovalsFragmentDirections private constructor() {
    /**
     * Being a data class, two actions are equal when their assignees are equal.
     */
    private data class ActionPendingApprovalsToAssigneeDetails(
        val teamCourseAssignee: TeamCourseAssignee
    ) : NavDirections {
        override val actionId: Int = R.id.action_pending_approvals_to_assignee_Details

        /**
         * Suppresses the compiler's cast warning; each cast runs only after the runtime check for
         * that interface.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Parcelable is checked before Serializable. A type with neither throws
                // UnsupportedOperationException when the arguments are read, not when the action
                // is created.
                if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
                    result.putParcelable("teamCourseAssignee", this.teamCourseAssignee as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
                    result.putSerializable("teamCourseAssignee", this.teamCourseAssignee as Serializable)
                } else {
                    throw UnsupportedOperationException(
                            TeamCourseAssignee::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionPendingApprovalsToAssigneeDetails(teamCourseAssignee: TeamCourseAssignee):
                NavDirections = ActionPendingApprovalsToAssigneeDetails(teamCourseAssignee)
    }
}
