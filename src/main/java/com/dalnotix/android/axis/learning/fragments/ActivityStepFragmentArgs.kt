/*
 * Holds the one required CourseAssignmentStep argument of a navigation destination under the key
 * "activityStep", and converts it to and from a Bundle or a SavedStateHandle. The readers in the
 * companion object throw IllegalArgumentException when the key is missing or holds null. The
 * writers store the value under the same key, so each to-method pairs with its from-method. Every
 * method first checks whether CourseAssignmentStep is Parcelable or Serializable. That result
 * depends only on the type, so the check either passes on every call or throws
 * UnsupportedOperationException on every call.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

import com.dalnotix.api.CourseAssignmentStep

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class ActivityStepFragmentArgs(
  val activityStep: CourseAssignmentStep
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ActivityStepFragmentArgs {
      // Sets the app's class loader on the bundle before reading, so a Parcelable of an app class
      // can be unmarshalled; otherwise the bundle's default loader may not find the class.
      bundle.classLoader = ActivityStepFragmentArgs::class.java.classLoader
      val __activityStep : CourseAssignmentStep?
      if (bundle.containsKey("activityStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __activityStep = bundle.get("activityStep") as CourseAssignmentStep?
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but mapped to null is rejected on its own path, so a missing key
        // and a null value both fail with IllegalArgumentException but with different messages.
        if (__activityStep == null) {
          throw IllegalArgumentException("Argument \"activityStep\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"activityStep\" is missing and does not have an android:defaultValue")
      }
      return ActivityStepFragmentArgs(__activityStep)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ActivityStepFragmentArgs {
      val __activityStep : CourseAssignmentStep?
      if (savedStateHandle.contains("activityStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __activityStep = savedStateHandle.get<CourseAssignmentStep?>("activityStep")
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__activityStep == null) {
          throw IllegalArgumentException("Argument \"activityStep\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"activityStep\" is missing and does not have an android:defaultValue")
      }
      return ActivityStepFragmentArgs(__activityStep)
    }
  }

  fun toBundle(): Bundle {
    val __result = Bundle()
    // Parcelable is tried before Serializable, so a type implementing both is written with
    // putParcelable; the key must stay "activityStep" or fromBundle will not find it.
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putParcelable("activityStep", this.activityStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putSerializable("activityStep", this.activityStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      // Stores the value through the handle's set operator under the exact key that
      // fromSavedStateHandle reads.
      __result["activityStep"] = this.activityStep as Parcelable
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result["activityStep"] = this.activityStep as Serializable
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }
}
