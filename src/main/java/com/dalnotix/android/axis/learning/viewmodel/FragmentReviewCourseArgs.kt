/*
 * Carries the arguments of one navigation destination: a required array of published courses and
 * four optional arrays of team members and users, each under a fixed string key. toBundle and
 * toSavedStateHandle write every property under its key, and fromBundle and fromSavedStateHandle
 * read them back, so the key strings in writers and readers must stay identical. Both readers
 * throw IllegalArgumentException when the course list is absent or null, and they turn an absent
 * optional key into null. The readers rebuild typed arrays by casting each element, so an element
 * of another class fails with ClassCastException.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * As a data class with array properties, the generated equals and hashCode compare array
 * references, not contents, so two instances with equal-looking arrays are not equal.
 */
data class FragmentReviewCourseArgs(
  val assignCourseList: Array<PublishedCourse>,
  val assignUserTeammemberList: Array<TeamMember>? = null,
  val assignUserMemberList: Array<User>? = null,
  val assignSupervisorMemberList: Array<User>? = null,
  val assignUserTeammemberListComplete: Array<TeamMember>? = null,
) : NavArgs {

  /**
   * All five keys are written even when the value is null, so fromBundle's containsKey checks
   * succeed and the optional arrays come back as null.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putParcelableArray("assign_course_list", this.assignCourseList)
    result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
    result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
    result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
    result.putParcelableArray("assign_user_teammember_list_complete",
        this.assignUserTeammemberListComplete)
    return result
  }

  /**
   * Uses the same keys as toBundle, so fromSavedStateHandle can read the handle this returns.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("assign_course_list", this.assignCourseList)
    result.set("assign_user_teammember_list", this.assignUserTeammemberList)
    result.set("assign_user_member_list", this.assignUserMemberList)
    result.set("assign_supervisor_member_list", this.assignSupervisorMemberList)
    result.set("assign_user_teammember_list_complete", this.assignUserTeammemberListComplete)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FragmentReviewCourseArgs {
      // Set before any read, so that Parcelable elements of the app's own classes can be recreated
      // when the bundle is unparcelled.
      bundle.classLoader = FragmentReviewCourseArgs::class.java.classLoader
      val __assignCourseList : Array<PublishedCourse>?
      if (bundle.containsKey("assign_course_list")) {
        // getParcelableArray yields Array<Parcelable>, which map and toTypedArray turn into
        // Array<PublishedCourse>; for example, three parcelled courses give a typed array of
        // three. A key that is present but holds null leaves this null and reaches the throw
        // below.
        __assignCourseList = bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      val __assignUserTeammemberList : Array<TeamMember>?
      if (bundle.containsKey("assign_user_teammember_list")) {
        // For optional arrays, a key that is present but null and a key that is absent both end as
        // null; neither case throws.
        __assignUserTeammemberList = bundle.getParcelableArray("assign_user_teammember_list")?.map { it as TeamMember }?.toTypedArray()
      } else {
        __assignUserTeammemberList = null
      }
      val __assignUserMemberList : Array<User>?
      if (bundle.containsKey("assign_user_member_list")) {
        __assignUserMemberList = bundle.getParcelableArray("assign_user_member_list")?.map { it as User }?.toTypedArray()
      } else {
        __assignUserMemberList = null
      }
      val __assignSupervisorMemberList : Array<User>?
      if (bundle.containsKey("assign_supervisor_member_list")) {
        __assignSupervisorMemberList = bundle.getParcelableArray("assign_supervisor_member_list")?.map { it as User }?.toTypedArray()
      } else {
        __assignSupervisorMemberList = null
      }
      val __assignUserTeammemberListComplete : Array<TeamMember>?
      if (bundle.containsKey("assign_user_teammember_list_complete")) {
        __assignUserTeammemberListComplete = bundle.getParcelableArray("assign_user_teammember_list_complete")?.map { it as TeamMember }?.toTypedArray()
      } else {
        __assignUserTeammemberListComplete = null
      }
      // Arguments follow the constructor's declaration order, and the two TeamMember arrays and
      // the two User arrays share a type, so swapping two of them would still compile.
      return FragmentReviewCourseArgs(__assignCourseList, __assignUserTeammemberList,
          __assignUserMemberList, __assignSupervisorMemberList, __assignUserTeammemberListComplete)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FragmentReviewCourseArgs {
      val __assignCourseList : Array<PublishedCourse>?
      if (savedStateHandle.contains("assign_course_list")) {
        // Reads the value as Array<Parcelable> and casts each element back. This works for the
        // typed array that toSavedStateHandle stored because its elements are Parcelable.
        __assignCourseList = savedStateHandle.get<Array<Parcelable>>("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      val __assignUserTeammemberList : Array<TeamMember>?
      if (savedStateHandle.contains("assign_user_teammember_list")) {
        // Same optional handling as in fromBundle: an absent key and a null value both give null.
        __assignUserTeammemberList = savedStateHandle.get<Array<Parcelable>>("assign_user_teammember_list")?.map { it as TeamMember }?.toTypedArray()
      } else {
        __assignUserTeammemberList = null
      }
      val __assignUserMemberList : Array<User>?
      if (savedStateHandle.contains("assign_user_member_list")) {
        __assignUserMemberList = savedStateHandle.get<Array<Parcelable>>("assign_user_member_list")?.map { it as User }?.toTypedArray()
      } else {
        __assignUserMemberList = null
      }
      val __assignSupervisorMemberList : Array<User>?
      if (savedStateHandle.contains("assign_supervisor_member_list")) {
        __assignSupervisorMemberList = savedStateHandle.get<Array<Parcelable>>("assign_supervisor_member_list")?.map { it as User }?.toTypedArray()
      } else {
        __assignSupervisorMemberList = null
      }
      val __assignUserTeammemberListComplete : Array<TeamMember>?
      if (savedStateHandle.contains("assign_user_teammember_list_complete")) {
        __assignUserTeammemberListComplete = savedStateHandle.get<Array<Parcelable>>("assign_user_teammember_list_complete")?.map { it as TeamMember }?.toTypedArray()
      } else {
        __assignUserTeammemberListComplete = null
      }
      // Yields the same property values as fromBundle would for a bundle holding the same entries.
      return FragmentReviewCourseArgs(__assignCourseList, __assignUserTeammemberList,
          __assignUserMemberList, __assignSupervisorMemberList, __assignUserTeammemberListComplete)
    }
  }
}
