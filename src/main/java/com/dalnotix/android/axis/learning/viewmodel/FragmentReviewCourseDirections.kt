/*
 * Builds the navigation actions that lead from the course review screen to three edit screens,
 * each carrying the same five arrays of courses, team members and users. Callers use the
 * companion's factory functions, which return a NavDirections whose concrete class fixes the
 * action id. The navigation controller then reads arguments to get a Bundle of those arrays. The
 * three action classes differ only in their action id, so they share every bundle key.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * The private constructor means no instance is ever made; only the companion functions are used.
 */
class FragmentReviewCourseDirections private constructor() {
    companion object {
        /**
         * Only the course list is required; the other four arrays default to null, so a caller can
         * pass, say, just courses and supervisors by name.
         */
        fun actionReviewCourseToEditAssignees(assignCourseList: Array<PublishedCourse>, assignUserTeammemberList: Array<TeamMember>? = null, assignUserMemberList: Array<User>? = null, assignSupervisorMemberList: Array<User>? = null, assignUserTeammemberListComplete: Array<TeamMember>? = null): NavDirections = ActionReviewCourseToEditAssignees(assignCourseList, assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList, assignUserTeammemberListComplete)

        /**
         * Takes the same parameters as the assignees factory and differs only in the action class
         * it builds.
         */
        fun actionReviewCourseToEditCourses(assignCourseList: Array<PublishedCourse>, assignUserTeammemberList: Array<TeamMember>? = null, assignUserMemberList: Array<User>? = null, assignSupervisorMemberList: Array<User>? = null, assignUserTeammemberListComplete: Array<TeamMember>? = null): NavDirections = ActionReviewCourseToEditCourses(assignCourseList, assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList, assignUserTeammemberListComplete)

        /**
         * Takes the same parameters again; only the resulting action id changes.
         */
        fun actionReviewCourseToEditSupervisors(assignCourseList: Array<PublishedCourse>, assignUserTeammemberList: Array<TeamMember>? = null, assignUserMemberList: Array<User>? = null, assignSupervisorMemberList: Array<User>? = null, assignUserTeammemberListComplete: Array<TeamMember>? = null): NavDirections = ActionReviewCourseToEditSupervisors(assignCourseList, assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList, assignUserTeammemberListComplete)
    }

    /**
     * Holds the arrays given to the factory until the navigation controller asks for arguments.
     */
    private data class ActionReviewCourseToEditAssignees(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserTeammemberList: Array<TeamMember>? = null,
        val assignUserMemberList: Array<User>? = null,
        val assignSupervisorMemberList: Array<User>? = null,
        val assignUserTeammemberListComplete: Array<TeamMember>? = null
    ) : NavDirections {
        /**
         * Selects the graph action to run when this direction is navigated.
         */
        override val actionId: Int = R.id.action_reviewCourse_to_editAssignees

        override val arguments: Bundle
            get() {
                // A new Bundle is built on each read of arguments, always from the same five held
                // arrays.
                val result = Bundle()
                // Each array goes in through putParcelableArray, so the element types must be
                // Parcelable for this to compile.
                result.putParcelableArray("assign_course_list", assignCourseList)
                // Null arrays are still put, so the key is present with a null value rather than
                // absent.
                result.putParcelableArray("assign_user_teammember_list", assignUserTeammemberList)
                result.putParcelableArray("assign_user_member_list", assignUserMemberList)
                result.putParcelableArray("assign_supervisor_member_list", assignSupervisorMemberList)
                // This second team member array travels under its own key, so both team member
                // lists can be passed at once.
                result.putParcelableArray("assign_user_teammember_list_complete", assignUserTeammemberListComplete)
                return result
            }
    }

    private data class ActionReviewCourseToEditCourses(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserTeammemberList: Array<TeamMember>? = null,
        val assignUserMemberList: Array<User>? = null,
        val assignSupervisorMemberList: Array<User>? = null,
        val assignUserTeammemberListComplete: Array<TeamMember>? = null
    ) : NavDirections {
        /**
         * This is the only line that sets this class apart from the assignees action.
         */
        override val actionId: Int = R.id.action_reviewCourse_to_editCourses

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // These key strings are repeated in all three classes and must stay identical to
                // the keys the destinations read.
                result.putParcelableArray("assign_course_list", assignCourseList)
                result.putParcelableArray("assign_user_teammember_list", assignUserTeammemberList)
                result.putParcelableArray("assign_user_member_list", assignUserMemberList)
                result.putParcelableArray("assign_supervisor_member_list", assignSupervisorMemberList)
                result.putParcelableArray("assign_user_teammember_list_complete", assignUserTeammemberListComplete)
                return result
            }
    }

    private data class ActionReviewCourseToEditSupervisors(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserTeammemberList: Array<TeamMember>? = null,
        val assignUserMemberList: Array<User>? = null,
        val assignSupervisorMemberList: Array<User>? = null,
        val assignUserTeammemberListComplete: Array<TeamMember>? = null
    ) : NavDirections {
        /**
         * Again the action id is the only difference; the bundle below uses the same keys.
         */
        override val actionId: Int = R.id.action_reviewCourse_to_editSupervisors

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // If a key is renamed, it must be renamed in all three builders, or one
                // destination will find no value under the new key.
                result.putParcelableArray("assign_course_list", assignCourseList)
                result.putParcelableArray("assign_user_teammember_list", assignUserTeammemberList)
                result.putParcelableArray("assign_user_member_list", assignUserMemberList)
                result.putParcelableArray("assign_supervisor_member_list", assignSupervisorMemberList)
                result.putParcelableArray("assign_user_teammember_list_complete", assignUserTeammemberListComplete)
                return result
            }
    }
}
