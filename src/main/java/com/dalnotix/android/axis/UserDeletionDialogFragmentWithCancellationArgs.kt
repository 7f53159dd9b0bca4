/*
 * Holds the one required team-member argument for the deletion dialog and converts it to and from
 * a Bundle or a SavedStateHandle. Every read and write uses the key "currentTeamMember". The
 * writers pick Parcelable before Serializable based on the declared DraftTeamMember class, and
 * throw UnsupportedOperationException if it is neither. The two readers check for the key first,
 * then the type, then null, and report a missing key and a null value as different
 * IllegalArgumentExceptions.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class UserDeletionDialogFragmentWithCancellationArgs(
  val currentTeamMember: DraftTeamMember
) : NavArgs {

  public fun toBundle(): Bundle {
    val result = Bundle()
    // The Parcelable branch wins whenever DraftTeamMember implements Parcelable, even if it also
    // implements Serializable, so fromBundle must accept whichever form was stored here.
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Uses the same type order and failure as toBundle, but stores the value in a SavedStateHandle
   * under the same key.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result["currentTeamMember"] = this.currentTeamMember as Parcelable
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result["currentTeamMember"] = this.currentTeamMember as Serializable
    } else {
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): UserDeletionDialogFragmentWithCancellationArgs {
      // The Bundle is given this class's loader before get() so that an app-defined Parcelable can
      // be rebuilt from it.
      bundle.classLoader = UserDeletionDialogFragmentWithCancellationArgs::class.java.classLoader
      val __currentTeamMember : DraftTeamMember?
      if (bundle.containsKey("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // The stored object is cast to DraftTeamMember. If another type is stored under this
          // key, the cast throws a ClassCastException instead of one of the exceptions below.
          __currentTeamMember = bundle.get("currentTeamMember") as DraftTeamMember?
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected separately from a missing key. This
        // means the constructor never receives null.
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      return UserDeletionDialogFragmentWithCancellationArgs(__currentTeamMember)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        UserDeletionDialogFragmentWithCancellationArgs {
      val __currentTeamMember : DraftTeamMember?
      if (savedStateHandle.contains("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // Unlike fromBundle, no class loader is set here. The value is read through the handle's
          // generic getter and typed by the declared variable.
          __currentTeamMember = savedStateHandle["currentTeamMember"]
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Same null rule as fromBundle. For example, a handle holding "currentTeamMember" mapped
        // to null reaches this check and throws, instead of returning args with a null member.
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      return UserDeletionDialogFragmentWithCancellationArgs(__currentTeamMember)
    }
  }
}
