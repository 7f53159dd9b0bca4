/*
 * Builds the navigation directions for two actions that leave the edit-courses screen: one to a
 * course search and one to a course review. Callers use the companion factories, which wrap the
 * given values in private data classes. The navigation component then reads actionId and arguments
 * from them. Each arguments getter makes a new Bundle on every read, keyed by fixed strings that
 * the destination must read back under the same names.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.CompleteCourseList
import com.dalnotix.android.axis.learning.utils.SelectedCourseList
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class FragmentEditCoursesDirections private constructor() {
  private data class ActionEditCoursesToAssignCourseSearch(
    val selectedCourseList: SelectedCourseList,
    val assignCourseListComplete: CompleteCourseList
  ) : NavDirections {
    override val actionId: Int = R.id.action_editCourses_to_assignCourseSearch

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Picks the Bundle method from the declared class at runtime, and Parcelable wins if both
        // interfaces apply. If the class implements neither, the exception comes when arguments is
        // read, not when the directions are created.
        if (Parcelable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
          result.putParcelable("selected_course_list", this.selectedCourseList as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
          result.putSerializable("selected_course_list", this.selectedCourseList as Serializable)
        } else {
          throw UnsupportedOperationException(SelectedCourseList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Same check for the complete list, stored under its own key.
        if (Parcelable::class.java.isAssignableFrom(CompleteCourseList::class.java)) {
          result.putParcelable("assign_course_list_complete",
              this.assignCourseListComplete as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteCourseList::class.java)) {
          result.putSerializable("assign_course_list_complete",
              this.assignCourseListComplete as Serializable)
        } else {
          throw UnsupportedOperationException(CompleteCourseList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionEditCoursesToReviewCourse(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_editCourses_to_reviewCourse

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The optional arrays are put even when null, so their keys exist in the Bundle with null
        // values.
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete",
            this.assignUserTeammemberListComplete)
        return result
      }
  }

  companion object {
    fun actionEditCoursesToAssignCourseSearch(selectedCourseList: SelectedCourseList,
        assignCourseListComplete: CompleteCourseList): NavDirections =
        ActionEditCoursesToAssignCourseSearch(selectedCourseList, assignCourseListComplete)

    /**
     * Only the course array is required; the four member arrays default to null when left out.
     */
    fun actionEditCoursesToReviewCourse(
      assignCourseList: Array<PublishedCourse>,
      assignUserTeammemberList: Array<TeamMember>? = null,
      assignUserMemberList: Array<User>? = null,
      assignSupervisorMemberList: Array<User>? = null,
      assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavDirections = ActionEditCoursesToReviewCourse(assignCourseList,
        assignUserTeammemberList, assignUserMemberList, assignSupervisorMemberList,
        assignUserTeammemberListComplete)
  }
}
