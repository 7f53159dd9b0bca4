/*
 * Carries the single required navigation argument for the role-change dialog and moves it in and
 * out of a Bundle or a SavedStateHandle under the key "roleStateChange". The to* methods choose
 * how to store the value by checking, through reflection on the declared class, whether
 * RoleChangeStatusWithNewRole is Parcelable or Serializable. The from* factories read the same key
 * back, so a value written by toBundle round-trips through fromBundle, and likewise for the handle
 * pair. Reading rejects a missing key or a stored null with IllegalArgumentException. Every method
 * throws UnsupportedOperationException if the class is neither type.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import java.io.Serializable

data class RoleChangeDialogFragmentWithCancellationArgs(
  val roleStateChange: RoleChangeStatusWithNewRole
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is on the declared class, not the runtime value, so the branch is the same for all
    // instances, and Parcelable wins when the class implements both.
    if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
      result.putParcelable("roleStateChange", this.roleStateChange as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
      result.putSerializable("roleStateChange", this.roleStateChange as Serializable)
    } else {
      throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Uses the same type dispatch as toBundle, but stores the value into a new SavedStateHandle
   * under the same key.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
      result.set("roleStateChange", this.roleStateChange as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
      result.set("roleStateChange", this.roleStateChange as Serializable)
    } else {
      throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RoleChangeDialogFragmentWithCancellationArgs {
      // Without the app's class loader, the bundle may fail to find the class when it unparcels a
      // custom Parcelable stored in it.
      bundle.setClassLoader(RoleChangeDialogFragmentWithCancellationArgs::class.java.classLoader)
      val __roleStateChange : RoleChangeStatusWithNewRole?
      if (bundle.containsKey("roleStateChange")) {
        if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java) ||
            Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
          // A value of another type stored under this key fails this cast with ClassCastException
          // rather than IllegalArgumentException.
          __roleStateChange = bundle.get("roleStateChange") as RoleChangeStatusWithNewRole?
        } else {
          throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that exists with a null value is treated as an error, just like a missing key,
        // because the property is non-null.
        if (__roleStateChange == null) {
          throw IllegalArgumentException("Argument \"roleStateChange\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"roleStateChange\" is missing and does not have an android:defaultValue")
      }
      return RoleChangeDialogFragmentWithCancellationArgs(__roleStateChange)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        RoleChangeDialogFragmentWithCancellationArgs {
      val __roleStateChange : RoleChangeStatusWithNewRole?
      if (savedStateHandle.contains("roleStateChange")) {
        if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java) ||
            Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
          __roleStateChange =
              savedStateHandle.get<RoleChangeStatusWithNewRole?>("roleStateChange")
        } else {
          throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__roleStateChange == null) {
          throw IllegalArgumentException("Argument \"roleStateChange\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"roleStateChange\" is missing and does not have an android:defaultValue")
      }
      return RoleChangeDialogFragmentWithCancellationArgs(__roleStateChange)
    }
  }
}
