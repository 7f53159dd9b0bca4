/*
 * Moves one required FieldReportCourseDetails value between a CourseSearchFragmentArgs object and
 * either a Bundle or a SavedStateHandle, always under the key "courseDetails". The to* methods
 * write it, and the companion from* methods read it back, so both sides must use the same key
 * string. Every path checks at run time whether FieldReportCourseDetails is Parcelable or
 * Serializable to choose how to store it. Each reader throws IllegalArgumentException when the key
 * is absent or holds null, because the property is non-null and has no default.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.FieldReportCourseDetails
import java.io.Serializable

public data class CourseSearchFragmentArgs(
    public val courseDetails: FieldReportCourseDetails,
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces goes through
        // putParcelable. A type that is neither gets no Bundle and throws
        // UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    /**
     * Follows toBundle with the same key and the same Parcelable-before-Serializable order, for
     * readers that work with a SavedStateHandle.
     */
    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.set("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.set("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): CourseSearchFragmentArgs {
            // Set before any read so the Bundle can rebuild the stored object with this app's
            // classes when it unparcels.
            bundle.classLoader = CourseSearchFragmentArgs::class.java.classLoader
            val __courseDetails : FieldReportCourseDetails?
            if (bundle.containsKey("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
                    // The untyped get returns whatever is stored, so a value of some other type
                    // under this key fails the cast with ClassCastException, not the
                    // IllegalArgumentException below.
                    __courseDetails = bundle.get("courseDetails") as FieldReportCourseDetails?
                } else {
                    throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is reported apart from a missing key, so
                // the two messages tell the cases apart.
                if (__courseDetails == null) {
                    throw IllegalArgumentException("Argument \"courseDetails\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseDetails\" is missing and does not have an android:defaultValue")
            }
            return CourseSearchFragmentArgs(__courseDetails)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                CourseSearchFragmentArgs {
            val __courseDetails : FieldReportCourseDetails?
            if (savedStateHandle.contains("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
                    __courseDetails = savedStateHandle.get<FieldReportCourseDetails>("courseDetails")
                } else {
                    throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__courseDetails == null) {
                    throw IllegalArgumentException("Argument \"courseDetails\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseDetails\" is missing and does not have an android:defaultValue")
            }
            return CourseSearchFragmentArgs(__courseDetails)
        }
    }
}
