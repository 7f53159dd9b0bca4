/*
 * Builds the navigation requests that leave the edit-supervisors screen, either toward course
 * review or toward the assignee search. Each request pairs a fixed destination action id with a
 * Bundle of arguments, and the Bundle is built under string keys that the receiving screen must
 * read with the same names. The nested request classes are private and the outer class cannot be
 * constructed, so callers get a request only through the companion factories.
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

class FragmentEditSupervisorsDirections private constructor() {
  /**
   * Only the course array is required; the four user and team-member arrays default to null.
   */
  private data class ActionEditSupervisorsToReviewCourse(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null) : NavDirections {
    override val actionId: Int = R.id.action_editSupervisors_to_reviewCourse

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments, so changes made to a Bundle already
        // handed out do not carry over.
        val result = Bundle()
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        // Null arrays are still written, so the key exists with a null value.
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete)
        return result
      }
  }

  private data class ActionEditSupervisorsToAssignAssigneesSearch(
    val assignAssigneeList: MemberList? = null, val role: String? = null,
    val assignAssigneeListComplete: CompleteMemberList? = null) : NavDirections {
    override val actionId: Int = R.id.action_editSupervisors_to_assignAssigneesSearch

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a type implementing both is stored as
        // Parcelable; if it implements neither, the key is left out.
        if (Parcelable::class.java.isAssignableFrom(MemberList::class.java)) {
          result.putParcelable("assign_assignee_list", this.assignAssigneeList as Parcelable?)
        }
        else if (Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
          result.putSerializable("assign_assignee_list",
              this.assignAssigneeList as Serializable?)
        }
        // Role is written even when null.
        result.putString("role", this.role)
        // Same rule as above, applied to the complete member list.
        if (Parcelable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
          result.putParcelable("assign_assignee_list_complete",
              this.assignAssigneeListComplete as Parcelable?)
        }
        else if (Serializable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
          result.putSerializable("assign_assignee_list_complete",
              this.assignAssigneeListComplete as Serializable?)
        }
        return result
      }
  }

  companion object {
    fun actionEditSupervisorsToReviewCourse(assignCourseList: Array<PublishedCourse>,
        assignUserTeammemberList: Array<TeamMember>? = null,
        assignUserMemberList: Array<User>? = null,
        assignSupervisorMemberList: Array<User>? = null,
        assignUserTeammemberListComplete: Array<TeamMember>? = null): NavDirections =
        ActionEditSupervisorsToReviewCourse(assignCourseList, assignUserTeammemberList,
            assignUserMemberList, assignSupervisorMemberList, assignUserTeammemberListComplete)

    /**
     * Every parameter may be omitted, in which case the written keys all hold null.
     */
    fun actionEditSupervisorsToAssignAssigneesSearch(assignAssigneeList: MemberList? = null,
        role: String? = null, assignAssigneeListComplete: CompleteMemberList? = null): NavDirections
        = ActionEditSupervisorsToAssignAssigneesSearch(assignAssigneeList, role,
        assignAssigneeListComplete)
  }
}
