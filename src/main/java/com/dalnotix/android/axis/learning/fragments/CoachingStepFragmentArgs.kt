/*
 * Stores one required CourseAssignmentStep under the key "coachingStep" and rebuilds it from, or
 * writes it into, a Bundle or a SavedStateHandle. When reading, a missing key and a present key
 * with a null value both end in IllegalArgumentException, each with its own message. Writing uses
 * the same key, so toBundle output can be passed to fromBundle, and likewise for the handle pair.
 * All four methods begin by checking that CourseAssignmentStep is Parcelable or Serializable. That
 * check depends only on the type, so it either always passes or always throws
 * UnsupportedOperationException.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

import com.dalnotix.api.CourseAssignmentStep

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class CoachingStepFragmentArgs(
  val coachingStep: CourseAssignmentStep
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CoachingStepFragmentArgs {
      // Gives the bundle this class's loader first, so app-defined Parcelable classes inside it
      // resolve when the value is read.
      bundle.classLoader = CoachingStepFragmentArgs::class.java.classLoader
      val __coachingStep : CourseAssignmentStep?
      if (bundle.containsKey("coachingStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __coachingStep = bundle.get("coachingStep") as CourseAssignmentStep?
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The value is only known to be non-null after this check, which is what lets it be passed
        // to the non-null constructor parameter.
        if (__coachingStep == null) {
          throw IllegalArgumentException("Argument \"coachingStep\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"coachingStep\" is missing and does not have an android:defaultValue")
      }
      return CoachingStepFragmentArgs(__coachingStep)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        CoachingStepFragmentArgs {
      val __coachingStep : CourseAssignmentStep?
      if (savedStateHandle.contains("coachingStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __coachingStep = savedStateHandle.get<CourseAssignmentStep?>("coachingStep")
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__coachingStep == null) {
          throw IllegalArgumentException("Argument \"coachingStep\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"coachingStep\" is missing and does not have an android:defaultValue")
      }
      return CoachingStepFragmentArgs(__coachingStep)
    }
  }

  fun toBundle(): Bundle {
    val __result = Bundle()
    // Chooses putParcelable over putSerializable whenever the type is Parcelable, even if it is
    // also Serializable.
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putParcelable("coachingStep", this.coachingStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putSerializable("coachingStep", this.coachingStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      // Written with the handle's indexing set operator under the key that fromSavedStateHandle
      // expects.
      __result["coachingStep"] = this.coachingStep as Parcelable
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result["coachingStep"] = this.coachingStep as Serializable
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }
}
