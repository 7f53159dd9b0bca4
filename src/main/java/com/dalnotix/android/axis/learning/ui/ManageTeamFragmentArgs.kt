/*
 * Holds the two required arguments of the manage-team screen, a DraftTeam and a ManageTeamStatus,
 * and converts them to and from a Bundle or a SavedStateHandle under the keys "currentTeam" and
 * "manageTeamStatus". The methods work in pairs: fromBundle reads what toBundle writes, and
 * fromSavedStateHandle reads what toSavedStateHandle writes, so a key must be changed on both
 * sides together. Each value is stored as Parcelable if its type implements that interface,
 * otherwise as Serializable. If a type implements neither, writing or reading that argument throws
 * UnsupportedOperationException. The readers also throw IllegalArgumentException when a key is
 * missing or holds null.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import java.io.Serializable
import kotlin.jvm.JvmStatic

public data class ManageTeamFragmentArgs(
  public val currentTeam: DraftTeam,
  public val manageTeamStatus: ManageTeamStatus
) : NavArgs {
  /**
   * currentTeam is written before manageTeamStatus, so if both types were unsupported the
   * exception would name DraftTeam.
   */
  public fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(DraftTeam::class.java)) {
      result.putParcelable("currentTeam", this.currentTeam as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeam::class.java)) {
      result.putSerializable("currentTeam", this.currentTeam as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeam::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The status goes through the same Parcelable-then-Serializable choice as the team, under its
    // own key.
    if (Parcelable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
      result.putParcelable("manageTeamStatus", this.manageTeamStatus as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
      result.putSerializable("manageTeamStatus", this.manageTeamStatus as Serializable)
    } else {
      throw UnsupportedOperationException(ManageTeamStatus::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Mirrors toBundle key for key, but fills a new SavedStateHandle instead of a Bundle.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(DraftTeam::class.java)) {
      result.set("currentTeam", this.currentTeam as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeam::class.java)) {
      result.set("currentTeam", this.currentTeam as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeam::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
      result.set("manageTeamStatus", this.manageTeamStatus as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
      result.set("manageTeamStatus", this.manageTeamStatus as Serializable)
    } else {
      throw UnsupportedOperationException(ManageTeamStatus::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ManageTeamFragmentArgs {
      // Parcelable entries in the bundle are unmarshalled with this class loader, which can load
      // the app's own classes such as DraftTeam.
      bundle.setClassLoader(ManageTeamFragmentArgs::class.java.classLoader)
      val __currentTeam : DraftTeam?
      if (bundle.containsKey("currentTeam")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeam::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeam::class.java)) {
          // bundle.get returns the stored object untyped. The nullable cast lets a stored null
          // reach the explicit null check below.
          __currentTeam = bundle.get("currentTeam") as DraftTeam?
        } else {
          throw UnsupportedOperationException(DraftTeam::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__currentTeam == null) {
          throw IllegalArgumentException("Argument \"currentTeam\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeam\" is missing and does not have an android:defaultValue")
      }
      // The status is read only after currentTeam succeeded, and it goes through the same three
      // checks.
      val __manageTeamStatus : ManageTeamStatus?
      if (bundle.containsKey("manageTeamStatus")) {
        if (Parcelable::class.java.isAssignableFrom(ManageTeamStatus::class.java) ||
            Serializable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
          __manageTeamStatus = bundle.get("manageTeamStatus") as ManageTeamStatus?
        } else {
          throw UnsupportedOperationException(ManageTeamStatus::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__manageTeamStatus == null) {
          throw IllegalArgumentException("Argument \"manageTeamStatus\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"manageTeamStatus\" is missing and does not have an android:defaultValue")
      }
      return ManageTeamFragmentArgs(__currentTeam, __manageTeamStatus)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ManageTeamFragmentArgs {
      val __currentTeam : DraftTeam?
      if (savedStateHandle.contains("currentTeam")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeam::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeam::class.java)) {
          __currentTeam = savedStateHandle.get<DraftTeam?>("currentTeam")
        } else {
          throw UnsupportedOperationException(DraftTeam::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__currentTeam == null) {
          throw IllegalArgumentException("Argument \"currentTeam\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeam\" is missing and does not have an android:defaultValue")
      }
      val __manageTeamStatus : ManageTeamStatus?
      if (savedStateHandle.contains("manageTeamStatus")) {
        if (Parcelable::class.java.isAssignableFrom(ManageTeamStatus::class.java) ||
            Serializable::class.java.isAssignableFrom(ManageTeamStatus::class.java)) {
          __manageTeamStatus = savedStateHandle.get<ManageTeamStatus?>("manageTeamStatus")
        } else {
          throw UnsupportedOperationException(ManageTeamStatus::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__manageTeamStatus == null) {
          throw IllegalArgumentException("Argument \"manageTeamStatus\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"manageTeamStatus\" is missing and does not have an android:defaultValue")
      }
      // This line is reached only when both values passed their null checks, so they smart-cast to
      // the non-null constructor parameters.
      return ManageTeamFragmentArgs(__currentTeam, __manageTeamStatus)
    }
  }
}
