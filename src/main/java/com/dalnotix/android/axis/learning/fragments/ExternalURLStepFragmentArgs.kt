/*
 * Carries the single required `linkStep` argument for a navigation destination and converts it to
 * and from a `Bundle` or `SavedStateHandle` under the key "linkStep". On writing, it checks at
 * runtime which interface `CourseAssignmentStep` implements to choose the Parcelable or
 * Serializable form. On reading, the key must be present and its value non-null, otherwise
 * `IllegalArgumentException` is thrown. In both directions a type that is neither Parcelable nor
 * Serializable raises `UnsupportedOperationException`.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

data class ExternalURLStepFragmentArgs(
  val linkStep: CourseAssignmentStep
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested before Serializable, so a type that implements both is always stored as
    // a Parcelable.
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      result.putParcelable("linkStep", this.linkStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      result.putSerializable("linkStep", this.linkStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      result.set("linkStep", this.linkStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      result.set("linkStep", this.linkStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ExternalURLStepFragmentArgs {
      // Setting the class loader before reading makes the bundle unmarshal the stored step with
      // this app's class loader rather than the bundle's default one.
      bundle.setClassLoader(ExternalURLStepFragmentArgs::class.java.classLoader)
      val __linkStep : CourseAssignmentStep?
      if (bundle.containsKey("linkStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          // `bundle.get` returns whichever form `toBundle` stored, so one cast covers both the
          // Parcelable and the Serializable case.
          __linkStep = bundle.get("linkStep") as CourseAssignmentStep?
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected separately from a missing key, so the
        // two cases give distinct error messages.
        if (__linkStep == null) {
          throw IllegalArgumentException("Argument \"linkStep\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"linkStep\" is missing and does not have an android:defaultValue")
      }
      return ExternalURLStepFragmentArgs(__linkStep)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ExternalURLStepFragmentArgs {
      val __linkStep : CourseAssignmentStep?
      if (savedStateHandle.contains("linkStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          // The handle holds the object itself, so, unlike `fromBundle`, no class loader has to be
          // set before reading.
          __linkStep = savedStateHandle.get<CourseAssignmentStep?>("linkStep")
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__linkStep == null) {
          throw IllegalArgumentException("Argument \"linkStep\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"linkStep\" is missing and does not have an android:defaultValue")
      }
      return ExternalURLStepFragmentArgs(__linkStep)
    }
  }
}
