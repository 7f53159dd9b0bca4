/*
 * Builds the navigation directions out of the assign-course screen. Each companion factory wraps
 * its arguments in a private data class implementing NavDirections, which pairs a fixed action id
 * with an arguments Bundle. The Bundle is built on every read of the arguments getter. The key
 * strings it writes are what the destination screens read back. Runtime type checks pick
 * Parcelable or Serializable storage for each non-array argument.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.learning.utils.CompleteCourseList
import com.dalnotix.android.axis.learning.utils.SelectedCourseList
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.Team
import java.io.Serializable

class AssignCourseFragmentDirections private constructor() {
  companion object {
    /**
     * team defaults to null, so callers going to the assignee screen may omit it, while the course
     * array is always required.
     */
    fun actionAssignCourseFragmentToAddAssignees(assignCourseList: Array<PublishedCourse>,
        team: Team? = null): NavDirections = ActionAssignCourseFragmentToAddAssignees(assignCourseList,
        team)

    fun actionAssignCourseFragmentToAssignCourseSearch(selectedCourseList: SelectedCourseList,
        assignCourseListComplete: CompleteCourseList): NavDirections =
        ActionAssignCourseFragmentToAssignCourseSearch(selectedCourseList,
        assignCourseListComplete)
  }

  private data class ActionAssignCourseFragmentToAddAssignees(
    val assignCourseList: Array<PublishedCourse>,
    val team: Team? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_assignCourseFragment_to_addAssignees

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // Team is nullable, so the casts are to nullable types. If Team implements neither
        // interface, the "team" key is simply not written, where the other action would throw.
        if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
          result.putParcelable("team", this.team as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
          result.putSerializable("team", this.team as Serializable?)
        }
        // The array goes in as a Parcelable array, which compiles only because PublishedCourse is
        // Parcelable, so no runtime type check is needed here.
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        return result
      }
  }

  private data class ActionAssignCourseFragmentToAssignCourseSearch(
    val selectedCourseList: SelectedCourseList,
    val assignCourseListComplete: CompleteCourseList
  ) : NavDirections {
    override val actionId: Int = R.id.action_assignCourseFragment_to_assignCourseSearch

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        // Both arguments are required. Each is either stored or causes
        // UnsupportedOperationException, so a read of arguments never returns a Bundle holding
        // just one of the two keys.
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
          result.putParcelable("selected_course_list", this.selectedCourseList as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
          result.putSerializable("selected_course_list", this.selectedCourseList as Serializable)
        } else {
          throw UnsupportedOperationException(SelectedCourseList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // This check runs after "selected_course_list" is written. A throw here discards that
        // partly filled Bundle along with the exception.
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
}
