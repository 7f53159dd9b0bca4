/*
 * Holds the single required argument of the step screen, a CourseAssignmentStep. It converts that
 * argument to and from the two stores that navigation uses, a Bundle and a SavedStateHandle,
 * always under the key "inkDocStep". Writing casts the value to Parcelable or Serializable
 * according to a runtime check on the class. Reading from either store requires the key to be
 * present and its value non-null, and throws IllegalArgumentException otherwise. Whatever toBundle
 * writes, fromBundle reads back, and the same holds for the SavedStateHandle pair.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

public data class InkdocStepFragmentArgs(
    public val inkDocStep: CourseAssignmentStep,
) : NavArgs {
    /**
     * Returns a new Bundle with one entry. Parcelable is tried first, so a class that implements
     * both interfaces is stored with putParcelable.
     */
    public fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putParcelable("inkDocStep", this.inkDocStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.putSerializable("inkDocStep", this.inkDocStep as Serializable)
        } else {
            throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    /**
     * Mirrors toBundle. The branch only decides which cast is applied before set stores the value
     * in a new handle.
     */
    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.set("inkDocStep", this.inkDocStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
            result.set("inkDocStep", this.inkDocStep as Serializable)
        } else {
            throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): InkdocStepFragmentArgs {
            // The class loader is set before reading so the Bundle can rebuild app-defined
            // Parcelable classes, which the default loader may not find.
            bundle.classLoader = InkdocStepFragmentArgs::class.java.classLoader
            val __inkDocStep : CourseAssignmentStep?
            if (bundle.containsKey("inkDocStep")) {
                if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
                    Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
                    // The cast is to a nullable type, so a key stored with a null value reaches
                    // the explicit null check below instead of failing inside the cast.
                    __inkDocStep = bundle.get("inkDocStep") as CourseAssignmentStep?
                } else {
                    throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but null is rejected with its own message, separate from
                // the missing-key case below.
                if (__inkDocStep == null) {
                    throw IllegalArgumentException("Argument \"inkDocStep\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"inkDocStep\" is missing and does not have an android:defaultValue")
            }
            return InkdocStepFragmentArgs(__inkDocStep)
        }

        /**
         * Unlike fromBundle, no class loader is set here. The typed get returns null for a null
         * value, which the check below then rejects.
         */
        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InkdocStepFragmentArgs {
            val __inkDocStep : CourseAssignmentStep?
            if (savedStateHandle.contains("inkDocStep")) {
                if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java) ||
                    Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
                    __inkDocStep = savedStateHandle.get<CourseAssignmentStep>("inkDocStep")
                } else {
                    throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__inkDocStep == null) {
                    throw IllegalArgumentException("Argument \"inkDocStep\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"inkDocStep\" is missing and does not have an android:defaultValue")
            }
            return InkdocStepFragmentArgs(__inkDocStep)
        }
    }
}
