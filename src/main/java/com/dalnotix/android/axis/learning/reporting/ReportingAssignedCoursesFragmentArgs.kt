/*
 * Carries the two navigation arguments of the reporting assigned-courses screen and converts them
 * to and from a Bundle or a SavedStateHandle. Both writers store the details object under
 * "assignedCourseDetails" and the flag under "dueItems", and both readers expect those same keys,
 * so renaming a key in one method means renaming it in all four. The details are required: each
 * reader throws IllegalArgumentException when that key is absent or holds null, while a missing
 * flag falls back to false. Each method chooses Parcelable or Serializable storage by checking the
 * details class at run time and throws UnsupportedOperationException if it is neither.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import java.io.Serializable

/**
 * The false default here matches the false used by both readers when "dueItems" is absent, so
 * building the args with only the details equals reading a bundle that lacks the flag.
 */
data class ReportingAssignedCoursesFragmentArgs(
    val assignedCourseDetails: AssignedCourseNavigationData,
    val dueItems: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a class implementing both interfaces is stored as
        // Parcelable; the test looks at the declared class, not the instance, so every call takes
        // the same branch.
        if (Parcelable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
            result.putParcelable("assignedCourseDetails", this.assignedCourseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
            result.putSerializable("assignedCourseDetails", this.assignedCourseDetails as Serializable)
        } else {
            // Nothing has been written to the bundle yet when this throws, so no partly filled
            // bundle escapes.
            throw UnsupportedOperationException(
                AssignedCourseNavigationData::class.java.
                    name + " must implement Parcelable or Serializable or must be an Enum."
            )
        }

        // The flag is written even when false, so a reader finds the key and uses the stored value
        // rather than its default.
        result.putBoolean("dueItems", this.dueItems)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
            result.set("assignedCourseDetails", this.assignedCourseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
            result.set(
                "assignedCourseDetails",
                this.assignedCourseDetails as Serializable
            )
        } else {
            throw UnsupportedOperationException(
                AssignedCourseNavigationData::class.java.
                    name + " must implement Parcelable or Serializable or must be an Enum."
            )
        }

        result.set("dueItems", this.dueItems)
        return result
    }

    companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): ReportingAssignedCoursesFragmentArgs {
            // The class loader is set before any value is read so the bundle can unmarshal the
            // details object with this app's classes.
            bundle.classLoader = ReportingAssignedCoursesFragmentArgs::class.java.classLoader
            val assignedCourseDetails: AssignedCourseNavigationData
            if (bundle.containsKey("assignedCourseDetails")) {
                val value: AssignedCourseNavigationData?
                if (Parcelable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java) || Serializable::class.java.isAssignableFrom(
                        AssignedCourseNavigationData::class.java
                    )
                ) {
                    // The untyped lookup is cast to a nullable type: a stored value of some other
                    // class fails the cast with ClassCastException, while a stored null passes
                    // through to the check below.
                    value = bundle["assignedCourseDetails"] as AssignedCourseNavigationData?
                } else {
                    throw UnsupportedOperationException(
                        AssignedCourseNavigationData::class.java.
                            name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // A key that is present but mapped to null is rejected here, separately from the
                // missing-key case further down.
                if (value == null) {
                    throw IllegalArgumentException("Argument \"assignedCourseDetails\" is marked as non-null but was passed a null value.")
                } else {
                    assignedCourseDetails = value
                }
            } else {
                throw IllegalArgumentException("Required argument \"assignedCourseDetails\" is missing and does not have an android:defaultValue")
            }

            val dueItems = if (bundle.containsKey("dueItems")) {
                // getBoolean gives false if the key maps to null or to a non-Boolean, so this
                // reader never throws for the flag.
                bundle.getBoolean("dueItems")
            } else {
                false
            }

            return ReportingAssignedCoursesFragmentArgs(assignedCourseDetails, dueItems)
        }

        /**
         * Unlike fromBundle, this reader sets no class loader and reads values directly from the
         * handle.
         */
        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ReportingAssignedCoursesFragmentArgs {
            val assignedCourseDetails: AssignedCourseNavigationData
            if (savedStateHandle.contains("assignedCourseDetails")) {
                val value: AssignedCourseNavigationData?
                if (Parcelable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java) || Serializable::class.java.isAssignableFrom(
                        AssignedCourseNavigationData::class.java
                    )
                ) {
                    value = savedStateHandle.get<AssignedCourseNavigationData>("assignedCourseDetails")
                } else {
                    throw UnsupportedOperationException(
                        AssignedCourseNavigationData::class.java.
                            name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                if (value == null) {
                    throw IllegalArgumentException("Argument \"assignedCourseDetails\" is marked as non-null but was passed a null value")
                } else {
                    assignedCourseDetails = value
                }
            } else {
                throw IllegalArgumentException("Required argument \"assignedCourseDetails\" is missing and does not have an android:defaultValue")
            }

            val dueItems: Boolean
            // In contrast with fromBundle, a present "dueItems" key holding null throws here
            // instead of becoming false.
            if (savedStateHandle.contains("dueItems")) {
                val value: Boolean? = savedStateHandle.get<Boolean>("dueItems")
                if (value == null) {
                    throw IllegalArgumentException("Argument \"dueItems\" of type boolean does not support null values")
                }

                dueItems = value
            } else {
                dueItems = false
            }

            return ReportingAssignedCoursesFragmentArgs(assignedCourseDetails, dueItems)
        }
    }
}
