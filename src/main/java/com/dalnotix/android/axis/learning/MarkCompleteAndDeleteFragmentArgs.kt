/*
 * Carries six navigation arguments for a screen and converts them to and from a Bundle or a
 * SavedStateHandle under fixed string keys. toBundle and toSavedStateHandle write every field
 * under its property name, and fromBundle and fromSavedStateHandle read those same keys back, so
 * renaming a key on one side breaks the other. screenType is stored as Parcelable or Serializable,
 * chosen at runtime by which interface the ScreenType class implements. On read every key must be
 * present, even teamId, whose value alone may be null; a missing key, or a null in a non-null
 * field, throws IllegalArgumentException.
 */
package com.dalnotix.android.axis.learning

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic

/**
 * NavArgs marks this as a navigation argument holder; as a data class, all six properties take
 * part in equals, hashCode and copy.
 */
data class MarkCompleteAndDeleteFragmentArgs(
    val screenType: ScreenType,
    val teamId: String?,
    val courseId: String,
    val courseName: String,
    val learnerName: String,
    val requireComments: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested before Serializable, so a type implementing both is written as
        // Parcelable; an enum implements Serializable through java.lang.Enum and takes the second
        // branch.
        if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java)) {
            result.putParcelable("screenType", this.screenType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
            result.putSerializable("screenType", this.screenType as Serializable)
        } else {
            // The test is on the class, not the value, so this throws for every instance or for
            // none.
            throw UnsupportedOperationException(
                    ScreenType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        // A null teamId is still stored under its key, which fromBundle needs because it rejects a
        // missing teamId key even though the value may be null.
        result.putString("teamId", this.teamId)
        result.putString("courseId", this.courseId)
        result.putString("courseName", this.courseName)
        result.putString("learnerName", this.learnerName)
        // Stored as a primitive boolean, so fromBundle can read it with getBoolean.
        result.putBoolean("requireComments", this.requireComments)
        return result
    }

    /**
     * Uses the same keys as toBundle, so the result reads back through fromSavedStateHandle with
     * no key mapping.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java)) {
            result.set("screenType", this.screenType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
            result.set("screenType", this.screenType as Serializable)
        } else {
            throw UnsupportedOperationException(
                    ScreenType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        // Setting null still creates the entry, so contains("teamId") is true on read.
        result.set("teamId", this.teamId)
        result.set("courseId", this.courseId)
        result.set("courseName", this.courseName)
        result.set("learnerName", this.learnerName)
        result.set("requireComments", this.requireComments)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MarkCompleteAndDeleteFragmentArgs {
            // The class loader lets a Parcelable ScreenType be unmarshalled with this class's
            // loader rather than a default one.
            bundle.setClassLoader(MarkCompleteAndDeleteFragmentArgs::class.java.classLoader)
            val __screenType : ScreenType?
            if (bundle.containsKey("screenType")) {
                if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java) ||
                        Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
                    // bundle.get is untyped; a value of another type under this key fails the cast
                    // with ClassCastException, not IllegalArgumentException.
                    __screenType = bundle.get("screenType") as ScreenType?
                } else {
                    throw UnsupportedOperationException(ScreenType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is rejected just like a missing key, only with a
                // different message.
                if (__screenType == null) {
                    throw IllegalArgumentException("Argument \"screenType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"screenType\" is missing and does not have an android:defaultValue")
            }
            val __teamId : String?
            if (bundle.containsKey("teamId")) {
                // Null is accepted here; only a missing key fails.
                __teamId = bundle.getString("teamId")
            } else {
                throw IllegalArgumentException("Required argument \"teamId\" is missing and does not have an android:defaultValue")
            }
            val __courseId : String
            if (bundle.containsKey("courseId")) {
                // The elvis turns a null value under a present key into the exception, so the
                // local is non-null when the constructor is called.
                __courseId = bundle.getString("courseId") ?:
                        throw IllegalArgumentException("Argument \"courseId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseId\" is missing and does not have an android:defaultValue")
            }
            val __courseName : String
            if (bundle.containsKey("courseName")) {
                __courseName = bundle.getString("courseName") ?:
                        throw IllegalArgumentException("Argument \"courseName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"courseName\" is missing and does not have an android:defaultValue")
            }
            val __learnerName : String
            if (bundle.containsKey("learnerName")) {
                __learnerName = bundle.getString("learnerName") ?:
                        throw IllegalArgumentException("Argument \"learnerName\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"learnerName\" is missing and does not have an android:defaultValue")
            }
            val __requireComments : Boolean
            if (bundle.containsKey("requireComments")) {
                // With the key present, a stored value that is not a Boolean reads as false
                // instead of throwing, unlike the SavedStateHandle path, which rejects null.
                __requireComments = bundle.getBoolean("requireComments")
            } else {
                throw IllegalArgumentException("Required argument \"requireComments\" is missing and does not have an android:defaultValue")
            }
            // Arguments follow constructor order; screenType is smart-cast to non-null after the
            // checks above.
            return MarkCompleteAndDeleteFragmentArgs(__screenType, __teamId, __courseId, __courseName, __learnerName,
                    __requireComments)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                MarkCompleteAndDeleteFragmentArgs {
            // No class loader step is needed here, because the handle holds object references that
            // are read back with a typed get.
            val __screenType : ScreenType?
            if (savedStateHandle.contains("screenType")) {
                if (Parcelable::class.java.isAssignableFrom(ScreenType::class.java) ||
                        Serializable::class.java.isAssignableFrom(ScreenType::class.java)) {
                    __screenType = savedStateHandle.get<ScreenType?>("screenType")
                } else {
                    throw UnsupportedOperationException(ScreenType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__screenType == null) {
                    throw IllegalArgumentException("Argument \"screenType\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"screenType\" is missing and does not have an android:defaultValue")
            }
            val __teamId : String?
            if (savedStateHandle.contains("teamId")) {
                __teamId = savedStateHandle.get<String?>("teamId")
            } else {
                throw IllegalArgumentException("Required argument \"teamId\" is missing and does not have an android:defaultValue")
            }
            val __courseId : String?
            if (savedStateHandle.contains("courseId")) {
                // Unlike fromBundle's elvis, this reads into a nullable local and checks it
                // explicitly; the smart cast makes it a String when the constructor is called.
                __courseId = savedStateHandle.get<String?>("courseId")
                if (__courseId == null) {
                    throw IllegalArgumentException("Argument \"courseId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseId\" is missing and does not have an android:defaultValue")
            }
            val __courseName : String?
            if (savedStateHandle.contains("courseName")) {
                __courseName = savedStateHandle.get<String?>("courseName")
                if (__courseName == null) {
                    throw IllegalArgumentException("Argument \"courseName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"courseName\" is missing and does not have an android:defaultValue")
            }
            val __learnerName : String?
            if (savedStateHandle.contains("learnerName")) {
                __learnerName = savedStateHandle.get<String?>("learnerName")
                if (__learnerName == null) {
                    throw IllegalArgumentException("Argument \"learnerName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"learnerName\" is missing and does not have an android:defaultValue")
            }
            val __requireComments : Boolean?
            if (savedStateHandle.contains("requireComments")) {
                // Read as Boolean? because the handle can hold null under a present key, which a
                // primitive read could not report.
                __requireComments = savedStateHandle.get<Boolean?>("requireComments")
                if (__requireComments == null) {
                    throw IllegalArgumentException("Argument \"requireComments\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requireComments\" is missing and does not have an android:defaultValue")
            }
            // Both factories return equal objects for the same stored values, since all six fields
            // pass through unchanged.
            return MarkCompleteAndDeleteFragmentArgs(__screenType, __teamId, __courseId, __courseName,
                    __learnerName, __requireComments)
        }
    }
}
