/*
 * Carries the two required navigation arguments of the remote sign-off screen, a
 * CourseAssignmentStep and a CourseAssignment, and converts them to and from a Bundle or a
 * SavedStateHandle. toBundle and toSavedStateHandle write each value under the keys "activityStep"
 * and "courseAssignment", and fromBundle and fromSavedStateHandle read those same keys back, so
 * the key strings must stay identical across all four methods. Each value is stored as Parcelable
 * if its class implements Parcelable, otherwise as Serializable, and every method throws
 * UnsupportedOperationException when the class is neither. Both readers reject a missing key or a
 * null value with IllegalArgumentException.
 */
package com.dalnotix.android.axis.learning

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

/**
 * Both properties are non-null, so a constructed instance always holds both arguments, and
 * equality and copy come from the data class.
 */
data class RemoteSignOffFragmentArgs(
    val activityStep: CourseAssignmentStep,
    val courseAssignment: CourseAssignment
) : NavArgs {
    /**
     * Builds a fresh Bundle holding both arguments; activityStep is handled before
     * courseAssignment, so when neither class qualifies the exception names CourseAssignmentStep.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        // The test runs on the declared class at run time, so the Parcelable branch wins when a
        // class implements both interfaces, and the cast that follows cannot fail.
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putParcelable("activityStep", this.activityStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putSerializable("activityStep", this.activityStep as Serializable)
        } else {
            throw UnsupportedOperationException(CourseAssignmentStep::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result.putParcelable("courseAssignment", this.courseAssignment as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result.putSerializable("courseAssignment", this.courseAssignment as Serializable)
        } else {
            throw UnsupportedOperationException(CourseAssignment::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
    }

    /**
     * Mirrors toBundle key for key and branch for branch, but stores the values in a new
     * SavedStateHandle through its set operator.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result["activityStep"] = this.activityStep as Parcelable
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result["activityStep"] = this.activityStep as Serializable
        } else {
            throw UnsupportedOperationException(CourseAssignmentStep::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result["courseAssignment"] = this.courseAssignment as Parcelable
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result["courseAssignment"] = this.courseAssignment as Serializable
        } else {
            throw UnsupportedOperationException(CourseAssignment::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RemoteSignOffFragmentArgs {
            // The class loader is set before any read so that Parcelable or Serializable values of
            // this app's classes can be unmarshalled; without it, reading a Bundle restored from a
            // parcel can fail to find those classes.
            bundle.setClassLoader(RemoteSignOffFragmentArgs::class.java.classLoader)
            // Declared nullable because the lookup can yield null; after the checks below it is
            // smart-cast to non-null for the constructor.
            val activityStep : CourseAssignmentStep?
            if (!bundle.containsKey("activityStep")) {
                // A missing key is caught here, while a key present with a null value is caught by
                // the null check further down; both end in IllegalArgumentException.
                throw IllegalArgumentException("Required argument \"activityStep\" is missing and does not have an android:defaultValue")
            } else {
                // Even with the key present, the class itself must be Parcelable or Serializable,
                // the same rule toBundle applies when writing.
                if (!Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) && !Serializable::class.java.isAssignableFrom(
                        CourseAssignmentStep::class.java
                    )) {
                    throw UnsupportedOperationException(CourseAssignmentStep::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // The untyped get returns whatever was stored under the key; the cast throws
                // ClassCastException if it holds another type and lets null through to the check
                // below.
                activityStep = bundle["activityStep"] as CourseAssignmentStep?
                if (activityStep == null) {
                    throw IllegalArgumentException("Argument \"activityStep\" is marked as non-null but was passed a null value.")
                }
            }

            val courseAssignment : CourseAssignment?
            if (!bundle.containsKey("courseAssignment")) {
                throw IllegalArgumentException("Required argument \"courseAssignment\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java) && !Serializable::class.java.isAssignableFrom(
                        CourseAssignment::class.java
                    )) {
                    throw UnsupportedOperationException(CourseAssignment::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                courseAssignment = bundle["courseAssignment"] as CourseAssignment?
                if (courseAssignment == null) {
                    throw IllegalArgumentException("Argument \"courseAssignment\" is marked as non-null but was passed a null value.")
                }
            }

            // Reached only when both values passed their checks; activityStep is checked first, so
            // when both are missing the error names activityStep.
            return RemoteSignOffFragmentArgs(activityStep, courseAssignment)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RemoteSignOffFragmentArgs {
            // Same checks in the same order as fromBundle; there is no Bundle here, so no class
            // loader is set.
            val activityStep : CourseAssignmentStep?
            if (!savedStateHandle.contains("activityStep")) {
                throw IllegalArgumentException("Required argument \"activityStep\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) && !Serializable::class.java.isAssignableFrom(
                        CourseAssignmentStep::class.java
                    )) {
                    throw UnsupportedOperationException(CourseAssignmentStep::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // Casting to the nullable type lets a stored null reach the explicit check instead
                // of failing inside the cast.
                activityStep = savedStateHandle["activityStep"] as CourseAssignmentStep?
                if (activityStep == null) {
                    throw IllegalArgumentException("Argument \"activityStep\" is marked as non-null but was passed a null value")
                }
            }

            val courseAssignment : CourseAssignment?
            if (!savedStateHandle.contains("courseAssignment")) {
                throw IllegalArgumentException("Required argument \"courseAssignment\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java) && !Serializable::class.java.isAssignableFrom(
                        CourseAssignment::class.java
                    )) {
                    throw UnsupportedOperationException(CourseAssignment::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                courseAssignment = savedStateHandle["courseAssignment"] as CourseAssignment?
                if (courseAssignment == null) {
                    throw IllegalArgumentException("Argument \"courseAssignment\" is marked as non-null but was passed a null value")
                }
            }

            return RemoteSignOffFragmentArgs(activityStep, courseAssignment)
        }
    }
}
