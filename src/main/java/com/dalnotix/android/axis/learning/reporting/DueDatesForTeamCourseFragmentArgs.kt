/*
 * Carries a TeamDetails and a CourseDetails as arguments for a navigation destination, converting
 * them to and from a Bundle or a SavedStateHandle under the keys "teamDetails" and
 * "courseDetails". The two writers store each value as Parcelable when its class implements
 * Parcelable, else as Serializable, and throw UnsupportedOperationException when it implements
 * neither. The two readers demand that both keys exist with non-null values and throw
 * IllegalArgumentException otherwise, so output of toBundle reads back through fromBundle and
 * output of toSavedStateHandle through fromSavedStateHandle. The key strings must stay identical
 * across all four methods.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.TeamDetails
import java.io.Serializable

/**
 * Both properties are non-null, and the readers keep that rule by rejecting a missing or null
 * entry instead of supplying a default.
 */
data class DueDatesForTeamCourseFragmentArgs(
    val teamDetails: TeamDetails,
    val courseDetails: CourseDetails
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val __result = Bundle()
        // The test looks at the declared class, not the runtime object, so every call takes the
        // same branch; Parcelable wins when the class implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
            __result.putParcelable("teamDetails", this.teamDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
            __result.putSerializable("teamDetails", this.teamDetails as Serializable)
        } else {
            // Reached only when TeamDetails implements neither interface, so the whole conversion
            // fails instead of leaving the key out.
            throw UnsupportedOperationException(TeamDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            __result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            __result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(CourseDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // Follows toBundle step for step, with SavedStateHandle.set taking the cast value in place
        // of the typed Bundle put calls.
        val __result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
            __result.set("teamDetails", this.teamDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
            __result.set("teamDetails", this.teamDetails as Serializable)
        } else {
            throw UnsupportedOperationException(TeamDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            __result.set("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
            __result.set("courseDetails", this.courseDetails as Serializable)
        } else {
            throw UnsupportedOperationException(CourseDetails::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DueDatesForTeamCourseFragmentArgs {
            // The class loader must be set before the first get so the bundle can unparcel
            // TeamDetails and CourseDetails with this app's classes.
            bundle.setClassLoader(DueDatesForTeamCourseFragmentArgs::class.java.classLoader)
            val __teamDetails : TeamDetails?
            if (bundle.containsKey("teamDetails")) {
                if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
                    // The key is known to exist, so a null here means a stored null; a value of
                    // some other type fails this cast with ClassCastException rather than an
                    // IllegalArgumentException.
                    __teamDetails = bundle.get("teamDetails") as TeamDetails?
                } else {
                    throw UnsupportedOperationException(TeamDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // For example, a bundle mapping "teamDetails" to null passes containsKey and
                // throws here, while one lacking the key throws the missing-argument error below.
                if (__teamDetails == null) {
                    throw IllegalArgumentException("Argument \"teamDetails\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"teamDetails\" is missing and does not have an android:defaultValue")
            }
            // The course argument is checked only after the team argument has passed, so a bundle
            // missing both keys reports teamDetails first.
            val __courseDetails : CourseDetails?
            if (bundle.containsKey("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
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
            // Both locals are smart-cast to non-null after their checks, so they fit the
            // constructor's non-null parameters.
            return DueDatesForTeamCourseFragmentArgs(__teamDetails, __courseDetails)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DueDatesForTeamCourseFragmentArgs {
            val __teamDetails : TeamDetails?
            if (savedStateHandle.contains("teamDetails")) {
                if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
                    // The indexed get is generic and takes TeamDetails? from the local's declared
                    // type, so no explicit cast is written here.
                    __teamDetails = savedStateHandle["teamDetails"]
                } else {
                    throw UnsupportedOperationException(TeamDetails::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__teamDetails == null) {
                    throw IllegalArgumentException("Argument \"teamDetails\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"teamDetails\" is missing and does not have an android:defaultValue")
            }
            val __courseDetails : CourseDetails?
            if (savedStateHandle.contains("courseDetails")) {
                if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java) ||
                        Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
                    __courseDetails = savedStateHandle["courseDetails"]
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
            return DueDatesForTeamCourseFragmentArgs(__teamDetails, __courseDetails)
        }
    }
}
