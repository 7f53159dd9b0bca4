/*
 * Holds two required navigation arguments, a DraftTeamMember and a team id string, and converts
 * them to and from a Bundle or a SavedStateHandle under the keys "currentTeamMember" and
 * "currentTeamId". The writers store the member as Parcelable or Serializable, chosen by checking
 * DraftTeamMember's class at runtime, and throw UnsupportedOperationException when it is neither.
 * The readers accept the arguments only when both keys exist and hold non-null values, otherwise
 * throwing IllegalArgumentException whose message tells a missing key apart from a null value.
 * Both forms use the same key strings, so each reader matches its writer.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class ManageTeamActionFragmentArgs(
  val currentTeamMember: DraftTeamMember,
  val currentTeamId: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The test is on the declared class rather than the instance, so every call takes the same
    // branch; Parcelable is preferred when DraftTeamMember implements both interfaces.
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      // The cast cannot fail, because the class check above has just proved the type.
      result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The team id needs no type check, since putString takes a String directly.
    result.putString("currentTeamId", this.currentTeamId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.set("currentTeamMember", this.currentTeamMember as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.set("currentTeamMember", this.currentTeamMember as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.set("currentTeamId", this.currentTeamId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ManageTeamActionFragmentArgs {
      // A Bundle needs a class loader that knows DraftTeamMember before it can unparcel that
      // object, so one is set before any read.
      bundle.setClassLoader(ManageTeamActionFragmentArgs::class.java.classLoader)
      val __currentTeamMember : DraftTeamMember?
      if (bundle.containsKey("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // Returns whatever object was stored under the key; any other type stored there fails
          // this cast with ClassCastException.
          __currentTeamMember = bundle.get("currentTeamMember") as DraftTeamMember?
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected with its own message, separately from a
        // missing key.
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("""Argument "currentTeamMember" is marked as non-null but was passed a null value.""")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      val __currentTeamId : String?
      if (bundle.containsKey("currentTeamId")) {
        // getString returns null both for a stored null and for a non-String value under the key,
        // so both cases end in the exception below.
        __currentTeamId = bundle.getString("currentTeamId")
        if (__currentTeamId == null) {
          throw IllegalArgumentException("""Argument "currentTeamId" is marked as non-null but was passed a null value.""")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamId\" is missing and does not have an android:defaultValue")
      }
      return ManageTeamActionFragmentArgs(__currentTeamMember, __currentTeamId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ManageTeamActionFragmentArgs {
      // Unlike fromBundle, no class loader is set; values are read directly from the handle.
      val __currentTeamMember : DraftTeamMember?
      if (savedStateHandle.contains("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // The generic get is typed by the variable, so the stored value is taken as
          // DraftTeamMember? here.
          __currentTeamMember = savedStateHandle.get("currentTeamMember")
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("""Argument "currentTeamMember" is marked as non-null but was passed a null value""")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      val __currentTeamId : String?
      if (savedStateHandle.contains("currentTeamId")) {
        __currentTeamId = savedStateHandle.get("currentTeamId")
        if (__currentTeamId == null) {
          throw IllegalArgumentException("""Argument "currentTeamId" is marked as non-null but was passed a null value""")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamId\" is missing and does not have an android:defaultValue")
      }
      // Both values are non-null here, because every missing or null path above has already
      // thrown.
      return ManageTeamActionFragmentArgs(__currentTeamMember, __currentTeamId)
    }
  }
}
