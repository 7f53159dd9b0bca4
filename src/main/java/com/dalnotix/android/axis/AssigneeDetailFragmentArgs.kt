/*
 * Carries the single required argument of the assignee detail screen and converts it to and from a
 * Bundle or a SavedStateHandle under the key "teamCourseAssignee". The to-methods choose
 * Parcelable or Serializable storage by checking the argument's class. The from-methods check that
 * the key exists and that the value is non-null before building the args, throwing
 * IllegalArgumentException otherwise. For example, AssigneeDetailFragmentArgs(a).toBundle() passed
 * to fromBundle gives back args equal to the original, provided a survives the Bundle round trip.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import java.io.Serializable
import kotlin.jvm.JvmStatic

/**
 * As a data class it compares by teamCourseAssignee, so two args built from equal assignees are
 * equal.
 */
data class AssigneeDetailFragmentArgs(
  val teamCourseAssignee: TeamCourseAssignee
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
      result.putParcelable("teamCourseAssignee", this.teamCourseAssignee as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
      result.putSerializable("teamCourseAssignee", this.teamCourseAssignee as Serializable)
    } else {
      throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
      result.set("teamCourseAssignee", this.teamCourseAssignee as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
      result.set("teamCourseAssignee", this.teamCourseAssignee as Serializable)
    } else {
      throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AssigneeDetailFragmentArgs {
      // The class loader is set first so that a Parcelable value can be rebuilt with this module's
      // classes when the Bundle is read.
      bundle.classLoader = AssigneeDetailFragmentArgs::class.java.classLoader
      val __teamCourseAssignee : TeamCourseAssignee?
      if (bundle.containsKey("teamCourseAssignee")) {
        if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java) ||
            Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
          // Bundle.get returns Any?. A value stored under this key with a different type fails
          // this cast with ClassCastException.
          __teamCourseAssignee = bundle.get("teamCourseAssignee") as TeamCourseAssignee?
        } else {
          throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but explicitly holds null is rejected, because the property is
        // non-null.
        if (__teamCourseAssignee == null) {
          throw IllegalArgumentException("Argument \"teamCourseAssignee\" is marked as non-null but was passed a null value.")
        }
      } else {
        // There is no default value to fall back on, so a missing key always fails.
        throw IllegalArgumentException("Required argument \"teamCourseAssignee\" is missing and does not have an android:defaultValue")
      }
      return AssigneeDetailFragmentArgs(__teamCourseAssignee)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AssigneeDetailFragmentArgs {
      // This follows fromBundle step by step but needs no class loader, since the value comes
      // straight from the handle.
      val __teamCourseAssignee : TeamCourseAssignee?
      if (savedStateHandle.contains("teamCourseAssignee")) {
        if (Parcelable::class.java.isAssignableFrom(TeamCourseAssignee::class.java) ||
            Serializable::class.java.isAssignableFrom(TeamCourseAssignee::class.java)) {
          // The generic get does not check the value's type against the type argument, so a
          // mismatch would show up later, where the property is used.
          __teamCourseAssignee = savedStateHandle.get<TeamCourseAssignee?>("teamCourseAssignee")
        } else {
          throw UnsupportedOperationException(TeamCourseAssignee::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__teamCourseAssignee == null) {
          throw IllegalArgumentException("Argument \"teamCourseAssignee\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamCourseAssignee\" is missing and does not have an android:defaultValue")
      }
      return AssigneeDetailFragmentArgs(__teamCourseAssignee)
    }
  }
}
