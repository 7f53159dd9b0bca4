/*
 * Carries the navigation arguments for adding assignees: a required array of published courses and
 * an optional team. toBundle and toSavedStateHandle write them under the keys "team" and
 * "assign_course_list", and fromBundle and fromSavedStateHandle read those same keys back, so the
 * key strings must match across all four. Team is stored as Parcelable or Serializable, chosen at
 * runtime by which interface the Team class implements.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.Team
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class FragmentAddAssigneesArgs(
  val assignCourseList: Array<PublishedCourse>,
  val team: Team? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // If Team implements neither interface, no team entry is written, and reading back then gives
    // null.
    if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
      result.putParcelable("team", this.team as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
      result.putSerializable("team", this.team as Serializable?)
    }
    // The courses are stored as a Parcelable array, so readers get Array<Parcelable> back and must
    // cast each element.
    result.putParcelableArray("assign_course_list", this.assignCourseList)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
      result.set("team", this.team as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
      result.set("team", this.team as Serializable?)
    }
    result.set("assign_course_list", this.assignCourseList)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FragmentAddAssigneesArgs {
      // Sets the class loader so that Parcelable values can be unmarshalled into this app's
      // classes.
      bundle.classLoader = FragmentAddAssigneesArgs::class.java.classLoader
      val __team : Team?
      if (bundle.containsKey("team")) {
        if (Parcelable::class.java.isAssignableFrom(Team::class.java) ||
           Serializable::class.java.isAssignableFrom(Team::class.java)) {
          __team = bundle.get("team") as Team?
        } else {
          throw UnsupportedOperationException(Team::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __team = null
      }
      val __assignCourseList : Array<PublishedCourse>?
      if (bundle.containsKey("assign_course_list")) {
        // Each element is cast to PublishedCourse and copied into a new typed array, so an element
        // of any other type throws ClassCastException.
        __assignCourseList =
            bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
        }
      } else {
        // Unlike team, the course list has no default, so both a missing key and a null value
        // throw IllegalArgumentException.
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      return FragmentAddAssigneesArgs(__assignCourseList, __team)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FragmentAddAssigneesArgs {
      val __team : Team?
      if (savedStateHandle.contains("team")) {
        if (Parcelable::class.java.isAssignableFrom(Team::class.java) ||
           Serializable::class.java.isAssignableFrom(Team::class.java)) {
          __team = savedStateHandle.get<Team?>("team")
        } else {
          throw UnsupportedOperationException(Team::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __team = null
      }
      val __assignCourseList : Array<PublishedCourse>?
      if (savedStateHandle.contains("assign_course_list")) {
        // Read as Array<Parcelable> and cast element by element into a new Array<PublishedCourse>,
        // the same way fromBundle does it.
        __assignCourseList =
            savedStateHandle.get<Array<Parcelable>>("assign_course_list")?.map {
                    it as PublishedCourse }?.toTypedArray()
        if (__assignCourseList == null) {
          throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
      }
      return FragmentAddAssigneesArgs(__assignCourseList, __team)
    }
  }
}
