/*
 * Holds the two navigation arguments for SwitchRoleFragment: the draft team member and the role
 * status. toBundle and toSavedStateHandle write each value under the fixed keys
 * "currentTeamMember" and "manageRoleStatus". They check by reflection whether the class is
 * Parcelable first and Serializable second. fromBundle and fromSavedStateHandle read those same
 * keys back, so writers and readers must keep the key names in step. Both arguments are required:
 * a missing key or a null value raises IllegalArgumentException, and a class that is neither
 * Parcelable nor Serializable raises UnsupportedOperationException.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

data class SwitchRoleFragmentArgs(
  val currentTeamMember: DraftTeamMember,
  val manageRoleStatus: ManageRoleStatus
) : NavArgs {
  /**
   * This silences the cast warning; each cast runs only after isAssignableFrom has confirmed that
   * the class implements the target interface.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a class implementing both interfaces is stored as
    // Parcelable; an enum, being Serializable, falls to the second branch.
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
    } else {
      // The error is raised when the bundle is built, not when the arguments are declared.
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The same Parcelable-then-Serializable order is applied to the status value.
    if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
      result.putParcelable("manageRoleStatus", this.manageRoleStatus as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
      result.putSerializable("manageRoleStatus", this.manageRoleStatus as Serializable)
    } else {
      throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    // The same keys and branch order as toBundle are used, so fromSavedStateHandle reads back
    // exactly what is written here.
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.set("currentTeamMember", this.currentTeamMember as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.set("currentTeamMember", this.currentTeamMember as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
      result.set("manageRoleStatus", this.manageRoleStatus as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
      result.set("manageRoleStatus", this.manageRoleStatus as Serializable)
    } else {
      throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SwitchRoleFragmentArgs {
      // Setting the class loader lets the bundle unmarshal the app's own Parcelable or
      // Serializable classes, which the default loader may not find.
      bundle.classLoader = SwitchRoleFragmentArgs::class.java.classLoader
      val __currentTeamMember : DraftTeamMember?
      if (bundle.containsKey("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // The nullable cast accepts a stored null, which is rejected just below; a value of some
          // other type would throw ClassCastException here.
          __currentTeamMember = bundle.get("currentTeamMember") as DraftTeamMember?
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is reported separately from a key that is missing.
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value.")
        }
      } else {
        // There is no default value, so a missing key is fatal.
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      val __manageRoleStatus : ManageRoleStatus?
      if (bundle.containsKey("manageRoleStatus")) {
        if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java) ||
            Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
          // This repeats the member-argument read for the status, with the same null and
          // missing-key rules.
          __manageRoleStatus = bundle.get("manageRoleStatus") as ManageRoleStatus?
        } else {
          throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__manageRoleStatus == null) {
          throw IllegalArgumentException("Argument \"manageRoleStatus\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"manageRoleStatus\" is missing and does not have an android:defaultValue")
      }
      // Both locals have passed their null checks by this point, so the non-null constructor
      // parameters accept them.
      return SwitchRoleFragmentArgs(__currentTeamMember, __manageRoleStatus)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SwitchRoleFragmentArgs {
      // No class loader step is needed here, because SavedStateHandle.get returns the stored
      // object by key.
      val __currentTeamMember : DraftTeamMember?
      if (savedStateHandle.contains("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // The typed get does not check the stored value's type, so a mismatch would only show up
          // where the value is later used as a DraftTeamMember.
          __currentTeamMember = savedStateHandle.get<DraftTeamMember?>("currentTeamMember")
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The null check and missing-key check mirror fromBundle.
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      val __manageRoleStatus : ManageRoleStatus?
      if (savedStateHandle.contains("manageRoleStatus")) {
        if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java) ||
            Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
          // The status is read with the same rules as the member argument.
          __manageRoleStatus = savedStateHandle.get<ManageRoleStatus?>("manageRoleStatus")
        } else {
          throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__manageRoleStatus == null) {
          throw IllegalArgumentException("Argument \"manageRoleStatus\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"manageRoleStatus\" is missing and does not have an android:defaultValue")
      }
      // This builds the same result as fromBundle, so either source yields equal arguments for the
      // same stored values.
      return SwitchRoleFragmentArgs(__currentTeamMember, __manageRoleStatus)
    }
  }
}
