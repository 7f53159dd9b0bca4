/*
 * Converts one required navigation argument, a FieldReportTeamDetailsWithRole, between a typed
 * value object and either a Bundle or a SavedStateHandle under the key "selectedTeam". toBundle
 * and toSavedStateHandle write the value, and fromBundle and fromSavedStateHandle read it back, so
 * the key must match on both sides. Each path checks Parcelable first, then Serializable, and
 * throws UnsupportedOperationException if the type is neither. Reading throws
 * IllegalArgumentException when the key is absent or holds null.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class TeamDetailsFragmentArgs(
  val selectedTeam: FieldReportTeamDetailsWithRole
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked before Serializable, so a type that implements both is always stored
    // as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
      // The cast cannot fail here because the isAssignableFrom check above already proved the type
      // is Parcelable.
      result.putParcelable("selectedTeam", this.selectedTeam as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
      result.putSerializable("selectedTeam", this.selectedTeam as Serializable)
    } else {
      throw UnsupportedOperationException(FieldReportTeamDetailsWithRole::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
      result.set("selectedTeam", this.selectedTeam as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
      result.set("selectedTeam", this.selectedTeam as Serializable)
    } else {
      throw UnsupportedOperationException(FieldReportTeamDetailsWithRole::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TeamDetailsFragmentArgs {
      // Gives the bundle this class's loader so that app classes can be resolved when the stored
      // Parcelable is read back.
      bundle.setClassLoader(TeamDetailsFragmentArgs::class.java.classLoader)
      val __selectedTeam : FieldReportTeamDetailsWithRole?
      if (bundle.containsKey("selectedTeam")) {
        if (Parcelable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java) ||
            Serializable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
          // The value is fetched untyped and cast, so a value of another type under this key fails
          // with ClassCastException.
          __selectedTeam = bundle.get("selectedTeam") as FieldReportTeamDetailsWithRole?
        } else {
          throw UnsupportedOperationException(FieldReportTeamDetailsWithRole::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected the same way as a missing key, which
        // keeps selectedTeam non-null.
        if (__selectedTeam == null) {
          throw IllegalArgumentException("Argument \"selectedTeam\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectedTeam\" is missing and does not have an android:defaultValue")
      }
      return TeamDetailsFragmentArgs(__selectedTeam)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TeamDetailsFragmentArgs {
      val __selectedTeam : FieldReportTeamDetailsWithRole?
      if (savedStateHandle.contains("selectedTeam")) {
        if (Parcelable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java) ||
            Serializable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
          // This is the same cast as in fromBundle, but no class loader is set on this path.
          __selectedTeam = savedStateHandle.get<Any?>("selectedTeam") as FieldReportTeamDetailsWithRole?
        } else {
          throw UnsupportedOperationException(FieldReportTeamDetailsWithRole::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__selectedTeam == null) {
          throw IllegalArgumentException("Argument \"selectedTeam\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectedTeam\" is missing and does not have an android:defaultValue")
      }
      return TeamDetailsFragmentArgs(__selectedTeam)
    }
  }
}
