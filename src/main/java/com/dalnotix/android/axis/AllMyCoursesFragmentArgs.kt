/*
 * Carries one required AllCoursesType argument and converts it to and from a Bundle or a
 * SavedStateHandle, always under the key allCoursesType. The to-methods write the value and the
 * from-methods read it back, so both sides must use the same key. Every path first checks at run
 * time whether the enum type is Parcelable or Serializable. An enum is always Serializable, so one
 * of the storing branches is taken. A missing key or a null value makes either from-method throw
 * IllegalArgumentException.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class AllMyCoursesFragmentArgs(
  public val allCoursesType: AllCoursesType,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both would be stored as Parcelable;
    // AllCoursesType as declared does not implement Parcelable, so the enum goes through
    // putSerializable.
    if (Parcelable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
      result.putParcelable("allCoursesType", this.allCoursesType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
      result.putSerializable("allCoursesType", this.allCoursesType as Serializable)
    } else {
      throw UnsupportedOperationException(AllCoursesType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Uses the same key and type checks as toBundle, so fromSavedStateHandle can read the result
   * back.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
      result.set("allCoursesType", this.allCoursesType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
      result.set("allCoursesType", this.allCoursesType as Serializable)
    } else {
      throw UnsupportedOperationException(AllCoursesType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): AllMyCoursesFragmentArgs {
      // Gives the bundle this class's loader before reading, so the stored value can be
      // deserialized into AllCoursesType.
      bundle.setClassLoader(AllMyCoursesFragmentArgs::class.java.classLoader)
      val __allCoursesType : AllCoursesType?
      if (bundle.containsKey("allCoursesType")) {
        if (Parcelable::class.java.isAssignableFrom(AllCoursesType::class.java) ||
            Serializable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
          // The cast throws ClassCastException if a value of another type was stored under the
          // key.
          __allCoursesType = bundle.get("allCoursesType") as AllCoursesType?
        } else {
          throw UnsupportedOperationException(AllCoursesType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected, because the property is non-null.
        if (__allCoursesType == null) {
          throw IllegalArgumentException("Argument \"allCoursesType\" is marked as non-null but was passed a null value.")
        }
      } else {
        // There is no default value, so callers must always supply the key.
        throw IllegalArgumentException("Required argument \"allCoursesType\" is missing and does not have an android:defaultValue")
      }
      return AllMyCoursesFragmentArgs(__allCoursesType)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AllMyCoursesFragmentArgs {
      // Mirrors fromBundle, but no class loader is set because the handle is read with a typed
      // get.
      val __allCoursesType : AllCoursesType?
      if (savedStateHandle.contains("allCoursesType")) {
        if (Parcelable::class.java.isAssignableFrom(AllCoursesType::class.java) ||
            Serializable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
          __allCoursesType = savedStateHandle.get<AllCoursesType?>("allCoursesType")
        } else {
          throw UnsupportedOperationException(AllCoursesType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__allCoursesType == null) {
          throw IllegalArgumentException("Argument \"allCoursesType\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"allCoursesType\" is missing and does not have an android:defaultValue")
      }
      return AllMyCoursesFragmentArgs(__allCoursesType)
    }
  }
}
