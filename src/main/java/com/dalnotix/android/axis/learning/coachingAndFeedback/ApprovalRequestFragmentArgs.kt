/*
 * Carries the two navigation arguments of the approval request screen, a course assignment and a
 * coaching step, and moves them into and out of a Bundle or a SavedStateHandle. The to-methods
 * write each value under a fixed string key and prefer Parcelable storage over Serializable. The
 * from-methods read the same keys back and reject a missing key or a null value. A round trip
 * therefore works only while both sides use the same two keys and both types keep implementing one
 * of these interfaces.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignment
import java.io.Serializable
import kotlin.jvm.JvmStatic

/**
 * Both properties are non-null, so every path that builds an instance from stored state must find
 * both keys holding non-null values or throw.
 */
data class ApprovalRequestFragmentArgs(
    val courseAssignment: CourseAssignment,
    val coachingAndFeedbackStepData: CoachingApprovalsSingleStepData
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check runs on the declared class, not on the runtime object, so the same branch is
        // taken on every call. A class implementing both interfaces is stored with putParcelable
        // because that test comes first.
        if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result.putParcelable("courseAssignment", this.courseAssignment as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result.putSerializable("courseAssignment", this.courseAssignment as Serializable)
        } else {
            // Reached only when CourseAssignment implements neither interface; then no instance
            // can be bundled at all and every call throws.
            throw UnsupportedOperationException(CourseAssignment::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Same choice as for courseAssignment, under the key that fromBundle reads back.
        if (Parcelable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
            result.putParcelable("coachingAndFeedbackStepData",
                    this.coachingAndFeedbackStepData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
            result.putSerializable("coachingAndFeedbackStepData",
                    this.coachingAndFeedbackStepData as Serializable)
        } else {
            throw UnsupportedOperationException(CoachingApprovalsSingleStepData::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // Mirrors toBundle with the same keys and the same Parcelable-first order, so a handle
        // built here can be read back by fromSavedStateHandle.
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result.set("courseAssignment", this.courseAssignment as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
            result.set("courseAssignment", this.courseAssignment as Serializable)
        } else {
            throw UnsupportedOperationException(CourseAssignment::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
            result.set("coachingAndFeedbackStepData", this.coachingAndFeedbackStepData as
                    Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
            result.set("coachingAndFeedbackStepData", this.coachingAndFeedbackStepData as
                    Serializable)
        } else {
            throw UnsupportedOperationException(CoachingApprovalsSingleStepData::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ApprovalRequestFragmentArgs {
            // Setting the class loader before any read lets the Bundle unmarshal Parcelable values
            // of app classes such as CourseAssignment; without it, reading them can fail to find
            // the class.
            bundle.classLoader = ApprovalRequestFragmentArgs::class.java.classLoader
            val __courseAssignment : CourseAssignment?
            if (bundle.containsKey("courseAssignment")) {
                if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java) ||
                        Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
                    // The untyped get returns whatever was stored, and the nullable cast lets a
                    // null through to the check below, while a value of another type fails here
                    // with ClassCastException.
                    __courseAssignment = bundle.get("courseAssignment") as CourseAssignment?
                } else {
                    throw UnsupportedOperationException(CourseAssignment::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__courseAssignment == null) {
                    throw IllegalArgumentException("Argument \"courseAssignment\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseAssignment\" is missing and does not have an android:defaultValue")
            }
            val __coachingAndFeedbackStepData : CoachingApprovalsSingleStepData?
            if (bundle.containsKey("coachingAndFeedbackStepData")) {
                if (Parcelable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)
                        || Serializable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
                    __coachingAndFeedbackStepData =
                            bundle.get("coachingAndFeedbackStepData") as CoachingApprovalsSingleStepData?
                } else {
                    throw UnsupportedOperationException(CoachingApprovalsSingleStepData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__coachingAndFeedbackStepData == null) {
                    throw IllegalArgumentException("Argument \"coachingAndFeedbackStepData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"coachingAndFeedbackStepData\" is missing and does not have an android:defaultValue")
            }
            // The checks above have thrown for every null case, so smart casts let both locals
            // pass to the non-null constructor.
            return ApprovalRequestFragmentArgs(__courseAssignment, __coachingAndFeedbackStepData)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ApprovalRequestFragmentArgs {
            // Same key and null rules as fromBundle, but no class loader step; the typed get takes
            // its type from this declared local.
            val __courseAssignment : CourseAssignment?
            if (savedStateHandle.contains("courseAssignment")) {
                if (Parcelable::class.java.isAssignableFrom(CourseAssignment::class.java) ||
                        Serializable::class.java.isAssignableFrom(CourseAssignment::class.java)) {
                    __courseAssignment = savedStateHandle["courseAssignment"]
                } else {
                    throw UnsupportedOperationException(CourseAssignment::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__courseAssignment == null) {
                    throw IllegalArgumentException("Argument \"courseAssignment\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseAssignment\" is missing and does not have an android:defaultValue")
            }
            val __coachingAndFeedbackStepData : CoachingApprovalsSingleStepData?
            if (savedStateHandle.contains("coachingAndFeedbackStepData")) {
                if (Parcelable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)
                        || Serializable::class.java.isAssignableFrom(CoachingApprovalsSingleStepData::class.java)) {
                    __coachingAndFeedbackStepData =
                            savedStateHandle["coachingAndFeedbackStepData"]
                } else {
                    throw UnsupportedOperationException(CoachingApprovalsSingleStepData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__coachingAndFeedbackStepData == null) {
                    throw IllegalArgumentException("Argument \"coachingAndFeedbackStepData\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"coachingAndFeedbackStepData\" is missing and does not have an android:defaultValue")
            }
            return ApprovalRequestFragmentArgs(__courseAssignment,
                    __coachingAndFeedbackStepData)
        }
    }
}
