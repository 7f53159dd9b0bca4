/*
 * Wraps the one required CourseDetails argument of a due-dates screen and converts it to and from
 * a Bundle or a SavedStateHandle under the key "courseDetails". toBundle and toSavedStateHandle
 * write the value, and the static fromBundle and fromSavedStateHandle read it and rebuild the data
 * class. The storage form is chosen at run time: Parcelable if CourseDetails implements it,
 * otherwise Serializable, otherwise an UnsupportedOperationException. Readers accept only a
 * present, non-null value and throw IllegalArgumentException in every other case.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

public data class CoursesDueDatesFragmentArgs(
    public val courseDetails: CourseDetails,
) : NavArgs {
    /**
     * For example, when CourseDetails is Parcelable, the result is a Bundle with exactly one
     * entry, "courseDetails".
     */
    public fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(CourseDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            result.set("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            result.set("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(CourseDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): CoursesDueDatesFragmentArgs {
            // Must come before the get below so that unparcelling can find this app's classes.
            bundle.classLoader = CoursesDueDatesFragmentArgs::class.java.classLoader
            val __courseDetails : CourseDetails?
            if (bundle.containsKey("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
                    // A value of another type under this key fails this cast with
                    // ClassCastException rather than reaching the null check.
                    __courseDetails = bundle.get("courseDetails") as CourseDetails?
                } else {
                    throw UnsupportedOperationException(CourseDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__courseDetails == null) {
                    throw IllegalArgumentException("Argument \"courseDetails\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseDetails\" is missing and does not have an android:defaultValue")
            }
            return CoursesDueDatesFragmentArgs(__courseDetails)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                CoursesDueDatesFragmentArgs {
            val __courseDetails : CourseDetails?
            if (savedStateHandle.contains("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
                    __courseDetails = savedStateHandle.get<CourseDetails>("courseDetails")
                } else {
                    throw UnsupportedOperationException(CourseDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__courseDetails == null) {
                    throw IllegalArgumentException("Argument \"courseDetails\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseDetails\" is missing and does not have an android:defaultValue")
            }
            // Reaching this line means the value is non-null, so it is smart-cast to CourseDetails
            // and fills the non-null property.
            return CoursesDueDatesFragmentArgs(__courseDetails)
        }
    }
}
