/*
 * Builds the NavDirections for two navigation actions that leave the add-supervisors screen. Both
 * action classes are private and the outer constructor is private, so callers obtain them only
 * through the companion factory functions. Each action pairs a fixed action id with an arguments
 * Bundle that is rebuilt from its properties every time arguments is read.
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
 * Never instantiated; it serves only as a namespace for the companion factories.
 */
public class FragmentAddSupervisorsDirections private constructor() {
  /**
   * Every argument is optional and defaults to null.
   */
  private data class ActionAddSupervisorsToAssignAssigneesSearch(
    public val assignAssigneeList: MemberList? = null,
    public val role: String? = null,
    public val assignAssigneeListComplete: CompleteMemberList? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_addSupervisors_to_assignAssigneesSearch

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Decides at runtime whether MemberList is Parcelable or Serializable, checking Parcelable
        // first. A type that implements both is therefore sent as Parcelable, and if it implements
        // neither, the key is not written at all.
        if (Parcelable::class.java.isAssignableFrom(MemberList::class.java)) {
          result.putParcelable("assign_assignee_list", this.assignAssigneeList as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
          result.putSerializable("assign_assignee_list", this.assignAssigneeList as
              Serializable?)
        }
        // A null role is still written, so the key exists with a null value.
        result.putString("role", this.role)
        // Same runtime choice as for MemberList, applied to CompleteMemberList.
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

  /**
   * Only assignCourseList is required; the four other arrays default to null.
   */
  private data class ActionAddSupervisorsToReviewCourse(
    public val assignCourseList: Array<PublishedCourse>,
    public val assignUserTeammemberList: Array<TeamMember>? = null,
    public val assignUserMemberList: Array<User>? = null,
    public val assignSupervisorMemberList: Array<User>? = null,
    public val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_addSupervisors_to_reviewCourse

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        // A null array is still put into the Bundle, so the key is present but holds null rather
        // than being absent.
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete)
        return result
      }
  }

  public companion object {
    /**
     * Any argument left out stays null and is written as described in the arguments getter.
     */
    public fun actionAddSupervisorsToAssignAssigneesSearch(
      assignAssigneeList: MemberList? = null,
      role: String? = null,
      assignAssigneeListComplete: CompleteMemberList? = null
    ): NavDirections = ActionAddSupervisorsToAssignAssigneesSearch(assignAssigneeList, role,
        assignAssigneeListComplete)

    /**
     * assignCourseList must always be supplied; the rest may be left out.
     */
    public fun actionAddSupervisorsToReviewCourse(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionAddSupervisorsToReviewCourse(assignCourseList, assignUserTeammemberList,
        assignUserMemberList, assignSupervisorMemberList, assignUserTeammemberListComplete)
  }
}
