/*
 * Carries two required arrays, published courses and users, into a navigation destination and
 * reads them back out. toBundle and toSavedStateHandle write both arrays under fixed string keys,
 * and fromBundle and fromSavedStateHandle read the same keys, so a key renamed on one side must be
 * renamed on the other. Both readers check the course list first and then the member list. Each
 * throws IllegalArgumentException at the first key that is absent or holds null, and casts every
 * element to its declared type.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.s9object.User
import kotlin.jvm.JvmStatic

/**
 * As a data class with array properties, the generated equals and hashCode compare the arrays by
 * reference, so two instances holding equal contents in different arrays are not equal.
 */
data class FragmentAddSupervisorsArgs(
  val assignCourseList: Array<PublishedCourse>,
  val assignUserMemberList: Array<User>
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Stored as parcelable arrays, which is the form fromBundle expects when it calls
    // getParcelableArray.
    result.putParcelableArray("assign_course_list", this.assignCourseList)
    result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    // The arrays themselves go into the handle, not a Bundle, and fromSavedStateHandle reads them
    // back as Array<Parcelable>.
    result.set("assign_course_list", this.assignCourseList)
    result.set("assign_user_member_list", this.assignUserMemberList)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): FragmentAddSupervisorsArgs {
      // Sets the class loader so that unparceling can resolve the PublishedCourse and User classes
      // when the elements are read.
      bundle.setClassLoader(FragmentAddSupervisorsArgs::class.java.classLoader)
      val __assignCourseList: Array<PublishedCourse>?
      if (bundle.containsKey("assign_course_list")) {
        val __assignCourseList2 = bundle.getParcelableArray("assign_course_list")
        if (__assignCourseList2 != null) {
          // getParcelableArray returns Array<Parcelable>, so each element is cast one by one; an
          // element of another type throws ClassCastException, while an empty array passes through
          // as an empty array.
          __assignCourseList = __assignCourseList2.map { it as PublishedCourse }.toTypedArray()
        } else {
          __assignCourseList = null
        }
        // A key that is present but mapped to null is rejected just like a missing key, because
        // both properties are non-null.
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      val __assignUserMemberList: Array<User>?
      if (bundle.containsKey("assign_user_member_list")) {
        val __assignUserMemberList2 = bundle.getParcelableArray("assign_user_member_list")
        if (__assignUserMemberList2 != null) {
          __assignUserMemberList = __assignUserMemberList2.map { it as User }.toTypedArray()
        } else {
          __assignUserMemberList = null
        }
        if (__assignUserMemberList == null) {
          throw IllegalArgumentException("Argument \"assign_user_member_list\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_user_member_list\" is missing and does not have an android:defaultValue")
      }
      return FragmentAddSupervisorsArgs(__assignCourseList, __assignUserMemberList)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        FragmentAddSupervisorsArgs {
      val __assignCourseList: Array<PublishedCourse>?
      if (savedStateHandle.contains("assign_course_list")) {
        // Reads the value as Array<Parcelable> and then casts each element, because the handle
        // does not keep the element type.
        val __assignCourseList2 = savedStateHandle.get<Array<Parcelable>>("assign_course_list")
        if (__assignCourseList2 != null) {
          __assignCourseList = __assignCourseList2.map { it as PublishedCourse }.toTypedArray()
        } else {
          __assignCourseList = null
        }
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      val __assignUserMemberList: Array<User>?
      if (savedStateHandle.contains("assign_user_member_list")) {
        // Same order of checks and casts as for the course list above.
        val __assignUserMemberList2 = savedStateHandle.get<Array<Parcelable>>("assign_user_member_list")
        if (__assignUserMemberList2 != null) {
          __assignUserMemberList = __assignUserMemberList2.map { it as User }.toTypedArray()
        } else {
          __assignUserMemberList = null
        }
        if (__assignUserMemberList == null) {
          throw IllegalArgumentException("Argument \"assign_user_member_list\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_user_member_list\" is missing and does not have an android:defaultValue")
      }
      return FragmentAddSupervisorsArgs(__assignCourseList, __assignUserMemberList)
    }
  }
}
