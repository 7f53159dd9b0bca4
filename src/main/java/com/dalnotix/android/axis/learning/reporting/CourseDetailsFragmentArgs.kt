/*
 * Carries one required navigation argument, a FieldReportCourseDetails, stored under the key
 * "courseDetails". toBundle and toSavedStateHandle write the argument, and the companion methods
 * fromBundle and fromSavedStateHandle read it back, so both sides must use the same key string.
 * Every method checks at runtime whether the type is Parcelable or Serializable, tries Parcelable
 * first, and throws UnsupportedOperationException if it is neither. Reading throws
 * IllegalArgumentException when the key is absent or holds null.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.FieldReportCourseDetails
import java.io.Serializable

data class CourseDetailsFragmentArgs(
    val courseDetails: FieldReportCourseDetails
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both interfaces is always stored
        // as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
    
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.set("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
            result.set("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
    
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CourseDetailsFragmentArgs {
            // Sets the Bundle's class loader to the app's loader, so unparcelling can find the
            // app's own FieldReportCourseDetails class.
            bundle.classLoader = CourseDetailsFragmentArgs::class.java.classLoader
            val __courseDetails : FieldReportCourseDetails?
            if (bundle.containsKey("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java) ||
                    Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
                    // The nullable cast lets a stored null pass through to the null check below. A
                    // value of some other type throws ClassCastException.
                    __courseDetails = bundle.get("courseDetails") as FieldReportCourseDetails?
                } else {
                    throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds an explicit null is reported separately from a
                // missing key.
                if (__courseDetails == null) {
                    throw IllegalArgumentException("Argument \"courseDetails\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseDetails\" is missing and does not have an android:defaultValue")
            }
            // The checks above guarantee a non-null value, so the smart cast lets it go straight
            // into the constructor.
            return CourseDetailsFragmentArgs(__courseDetails)
        }
        
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CourseDetailsFragmentArgs {
            val __courseDetails : FieldReportCourseDetails?
            if (savedStateHandle.contains("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java) ||
                    Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
                    // The value type is inferred from the declared variable. The same null check
                    // and missing-key check as in fromBundle follow.
                    __courseDetails = savedStateHandle["courseDetails"]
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
            return CourseDetailsFragmentArgs(__courseDetails)
        }
    }
}
