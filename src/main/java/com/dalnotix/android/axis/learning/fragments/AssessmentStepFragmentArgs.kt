/*
 * Wraps a single non-null CourseAssignmentStep argument stored under "assessmentStep" and moves it
 * between a Bundle, a SavedStateHandle and this data class. fromBundle and fromSavedStateHandle
 * accept a source only if the key is present and its value is not null, and throw
 * IllegalArgumentException otherwise. toBundle and toSavedStateHandle write under that same key,
 * so their output feeds straight back into the readers. Each method first tests whether
 * CourseAssignmentStep implements Parcelable or Serializable. Because the test looks only at the
 * type, it gives the same answer every time.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

import com.dalnotix.api.CourseAssignmentStep

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class AssessmentStepFragmentArgs(
  val assessmentStep: CourseAssignmentStep
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AssessmentStepFragmentArgs {
      // The class loader is assigned before any read, because unparcelling an app-defined
      // Parcelable needs a loader that can see the app's classes.
      bundle.classLoader = AssessmentStepFragmentArgs::class.java.classLoader
      val __assessmentStep : CourseAssignmentStep?
      if (bundle.containsKey("assessmentStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          // The cast is to a nullable type, so a stored null passes here and is caught by the
          // check just below rather than failing as a cast error.
          __assessmentStep = bundle.get("assessmentStep") as CourseAssignmentStep?
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__assessmentStep == null) {
          throw IllegalArgumentException("Argument \"assessmentStep\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assessmentStep\" is missing and does not have an android:defaultValue")
      }
      return AssessmentStepFragmentArgs(__assessmentStep)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        AssessmentStepFragmentArgs {
      val __assessmentStep : CourseAssignmentStep?
      if (savedStateHandle.contains("assessmentStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __assessmentStep = savedStateHandle.get<CourseAssignmentStep?>("assessmentStep")
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__assessmentStep == null) {
          throw IllegalArgumentException("Argument \"assessmentStep\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assessmentStep\" is missing and does not have an android:defaultValue")
      }
      return AssessmentStepFragmentArgs(__assessmentStep)
    }
  }

  fun toBundle(): Bundle {
    val __result = Bundle()
    // When the type is Parcelable it goes in with putParcelable; the Serializable path is used
    // only when the type is not Parcelable.
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putParcelable("assessmentStep", this.assessmentStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result.putSerializable("assessmentStep", this.assessmentStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      // The key written here must match the one fromSavedStateHandle reads; renaming it in only
      // one place breaks the round trip.
      __result["assessmentStep"] = this.assessmentStep as Parcelable
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      __result["assessmentStep"] = this.assessmentStep as Serializable
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }
}
