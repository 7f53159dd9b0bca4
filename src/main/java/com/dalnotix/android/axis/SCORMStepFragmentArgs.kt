/*
 * Wraps the required CourseAssignmentStep argument of the SCORM step screen and converts it to and
 * from a Bundle or SavedStateHandle under the key "scormStep". Writing chooses the Parcelable or
 * Serializable form from the interfaces the declared CourseAssignmentStep class implements.
 * Reading looks up the same key, so the key string in all four methods must stay identical.
 * Reading fails with IllegalArgumentException when the key is absent or holds null. Any method
 * throws UnsupportedOperationException if the class implements neither interface.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

data class SCORMStepFragmentArgs(
  val scormStep: CourseAssignmentStep
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is made on the class, so Parcelable is used whenever CourseAssignmentStep
    // implements it, even if it is also Serializable.
    if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      result.putParcelable("scormStep", this.scormStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      result.putSerializable("scormStep", this.scormStep as Serializable)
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
      result.set("scormStep", this.scormStep as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
      result.set("scormStep", this.scormStep as Serializable)
    } else {
      throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SCORMStepFragmentArgs {
      // The app's class loader is needed to rebuild a custom Parcelable from the bundle; without
      // it, unparceling can fail to find the class.
      bundle.setClassLoader(SCORMStepFragmentArgs::class.java.classLoader)
      val __scormStep : CourseAssignmentStep?
      if (bundle.containsKey("scormStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          // Either stored form is read back with the generic get, and a value of another type
          // under this key throws ClassCastException here.
          __scormStep = bundle.get("scormStep") as CourseAssignmentStep?
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present-but-null value is rejected just like a missing key, so the returned args
        // always hold a non-null step.
        if (__scormStep == null) {
          throw IllegalArgumentException("Argument \"scormStep\" is marked as non-null but was " +
              "passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"scormStep\" is missing and does not have an android:defaultValue")
      }
      return SCORMStepFragmentArgs(__scormStep)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SCORMStepFragmentArgs {
      val __scormStep : CourseAssignmentStep?
      if (savedStateHandle.contains("scormStep")) {
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
            Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          __scormStep = savedStateHandle.get<CourseAssignmentStep?>("scormStep")
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__scormStep == null) {
          throw IllegalArgumentException("Argument \"scormStep\" is marked as non-null but was " +
              "passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"scormStep\" is missing and does not have an android:defaultValue")
      }
      return SCORMStepFragmentArgs(__scormStep)
    }
  }
}
