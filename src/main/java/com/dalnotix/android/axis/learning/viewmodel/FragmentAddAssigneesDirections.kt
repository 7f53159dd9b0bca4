/*
 * Builds the navigation actions that leave the add-assignees screen, each pairing a destination
 * action id with a Bundle of arguments. Callers use the three companion factory functions, which
 * return plain NavDirections and keep the concrete data classes private. A navigation controller
 * then reads actionId and arguments from the returned object. Each instance keeps only the values
 * passed to its factory, so instances share no state.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.CompleteMemberList
import com.dalnotix.android.axis.learning.utils.MemberList
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated, and it is used only through its
 * companion object.
 */
class FragmentAddAssigneesDirections private constructor() {
    /**
     * Only the course list is required; the four member arrays default to null and are still
     * written to the Bundle under their keys.
     */
    private data class ActionAddAssigneesToReviewCourse(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserTeammemberList: Array<TeamMember>? = null,
        val assignUserMemberList: Array<User>? = null,
        val assignSupervisorMemberList: Array<User>? = null,
        val assignUserTeammemberListComplete: Array<TeamMember>? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_addAssignees_to_reviewCourse

        /**
         * A new Bundle is built from the stored fields on every read, so changing the returned
         * Bundle does not affect later reads.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("assign_course_list", this.assignCourseList)
                // When this array is null, the key is still written with a null value, so the key
                // is present in the Bundle even though it holds no array.
                result.putParcelableArray("assign_user_teammember_list",
                        this.assignUserTeammemberList)
                result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
                result.putParcelableArray("assign_supervisor_member_list",
                        this.assignSupervisorMemberList)
                result.putParcelableArray("assign_user_teammember_list_complete",
                        this.assignUserTeammemberListComplete)
                return result
            }
    }

    /**
     * All three arguments are optional, so calling the factory with no arguments produces an
     * action whose Bundle holds only null values or omits keys.
     */
    private data class ActionAddAssigneesToAssignAssigneesSearch(
        val assignAssigneeList: MemberList? = null,
        val role: String? = null,
        val assignAssigneeListComplete: CompleteMemberList? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_addAssignees_to_assignAssigneesSearch

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The Parcelable-or-Serializable choice depends on the declared class MemberList,
                // not on the value, so every call takes the same branch. A null list is still cast
                // and stored as null.
                if (Parcelable::class.java.isAssignableFrom(MemberList::class.java)) {
                    result.putParcelable("assign_assignee_list", this.assignAssigneeList as
                        Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
                    result.putSerializable("assign_assignee_list", this.assignAssigneeList as
                        Serializable?)
                }
                // Unlike the list arguments, role always goes through putString, so a null role is
                // stored as a null string.
                result.putString("role", this.role)
                // CompleteMemberList gets the same class-based choice as MemberList above, with
                // the same outcome: if it implemented neither interface, the key would be left
                // out.
                if (Parcelable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
                    result.putParcelable("assign_assignee_list_complete", this.assignAssigneeListComplete as
                        Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
                    result.putSerializable("assign_assignee_list_complete", this.assignAssigneeListComplete as
                        Serializable?)
                }
                return result
            }
    }

    /**
     * Both arrays are non-null here, so this action always carries both a course list and a member
     * list.
     */
    private data class ActionAddAssigneesToAddSupervisors(
        val assignCourseList: Array<PublishedCourse>,
        val assignUserMemberList: Array<User>
    ) : NavDirections {
        override val actionId: Int = R.id.action_addAssignees_to_addSupervisors

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("assign_course_list", this.assignCourseList)
                result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
                return result
            }
    }

    companion object {
        /**
         * The default parameters mirror the data class, so callers can pass only the course list
         * and leave the member arrays out.
         */
        fun actionAddAssigneesToReviewCourse(
            assignCourseList: Array<PublishedCourse>,
            assignUserTeammemberList: Array<TeamMember>? = null,
            assignUserMemberList: Array<User>? = null,
            assignSupervisorMemberList: Array<User>? = null,
            assignUserTeammemberListComplete: Array<TeamMember>? = null
        ): NavDirections =
            ActionAddAssigneesToReviewCourse(
                    assignCourseList,
                    assignUserTeammemberList,
                    assignUserMemberList,
                    assignSupervisorMemberList,
                    assignUserTeammemberListComplete
            )

        fun actionAddAssigneesToAddSupervisors(
            assignCourseList: Array<PublishedCourse>,
            assignUserMemberList: Array<User>
        ): NavDirections = ActionAddAssigneesToAddSupervisors(assignCourseList, assignUserMemberList)

        /**
         * The arguments are forwarded in the same order the data class declares them: list, role,
         * complete list.
         */
        fun actionAddAssigneesToAssignAssigneesSearch(
            assignAssigneeList: MemberList? = null,
            role: String? = null,
            assignAssigneeListComplete: CompleteMemberList? = null
        ): NavDirections =
            ActionAddAssigneesToAssignAssigneesSearch(assignAssigneeList, role,
                    assignAssigneeListComplete)
    }
}
