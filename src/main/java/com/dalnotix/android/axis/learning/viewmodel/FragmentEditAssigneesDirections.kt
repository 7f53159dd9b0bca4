/*
 * Builds the NavDirections objects for the two navigation actions that leave the edit-assignees
 * screen: one to the assignee search and one to the course review. Callers use the companion
 * factory functions, which wrap their arguments in private data classes. The navigation component
 * then reads actionId and arguments from the returned object. Each arguments getter packs the
 * fields into a fresh Bundle under fixed string keys, and the destination must read them back
 * under the same keys.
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
 * The private constructor means no instance is ever made; only the companion functions are called.
 */
class FragmentEditAssigneesDirections private constructor() {
  private data class ActionEditAssigneesToAssignAssigneesSearch(
    val assignAssigneeList: MemberList? = null,
    val role: String? = null,
    val assignAssigneeListComplete: CompleteMemberList? = null
  ) : NavDirections {
    /**
     * The navigation controller resolves this action id against the navigation graph to find the
     * destination.
     */
    override val actionId: Int = R.id.action_editAssignees_to_assignAssigneesSearch

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The type check stores the list as Parcelable if MemberList implements it, otherwise as
        // Serializable. If it implements neither, nothing is written under this key. A null list
        // is stored as a null entry.
        if (Parcelable::class.java.isAssignableFrom(MemberList::class.java)) {
          result.putParcelable("assign_assignee_list", this.assignAssigneeList as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
          result.putSerializable("assign_assignee_list", this.assignAssigneeList as Serializable?)
        }
        // A null role is still put under the key, as a null value.
        result.putString("role", this.role)
        // The same Parcelable-then-Serializable choice as above, applied to CompleteMemberList.
        if (Parcelable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
          result.putParcelable("assign_assignee_list_complete",
              this.assignAssigneeListComplete as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
          result.putSerializable("assign_assignee_list_complete",
              this.assignAssigneeListComplete as Serializable?)
        }
        return result
      }
  }

  private data class ActionEditAssigneesToReviewCourse(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_editAssignees_to_reviewCourse

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The array casts succeed only when the element type implements Parcelable. The course
        // list is the only argument that cannot be null, while the other four arrays may be stored
        // as null entries.
        result.putParcelableArray("assign_course_list", this.assignCourseList as Array<Parcelable>)
        result.putParcelableArray("assign_user_teammember_list",
            this.assignUserTeammemberList as Array<Parcelable>?)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList as
            Array<Parcelable>?)
        result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList
            as Array<Parcelable>?)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete as Array<Parcelable>?)
        return result
      }
  }

  companion object {
    /**
     * Every argument is optional, so a call with none yields a Bundle whose role is null.
     */
    fun actionEditAssigneesToAssignAssigneesSearch(
      assignAssigneeList: MemberList? = null,
      role: String? = null,
      assignAssigneeListComplete: CompleteMemberList? = null
    ): NavDirections = ActionEditAssigneesToAssignAssigneesSearch(
        assignAssigneeList = assignAssigneeList,
        role = role,
        assignAssigneeListComplete = assignAssigneeListComplete)

    /**
     * Only the course list is required; each omitted array defaults to null.
     */
    fun actionEditAssigneesToReviewCourse(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionEditAssigneesToReviewCourse(
        assignCourseList = assignCourseList,
        assignUserTeammemberList = assignUserTeammemberList,
        assignUserMemberList = assignUserMemberList,
        assignSupervisorMemberList = assignSupervisorMemberList,
        assignUserTeammemberListComplete = assignUserTeammemberListComplete)
  }
}
