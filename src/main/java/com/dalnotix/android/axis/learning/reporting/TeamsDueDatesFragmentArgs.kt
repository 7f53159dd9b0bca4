/*
 * Converts the one required teamDetails argument for the due-dates screen between a typed object
 * and either a Bundle or a SavedStateHandle, always under the key "teamDetails". toBundle and
 * toSavedStateHandle write the value, and fromBundle and fromSavedStateHandle read it back, so
 * writers and readers must agree on that key. All four methods check the TeamDetails class at
 * runtime to choose between Parcelable and Serializable. Reading throws IllegalArgumentException
 * when the key is absent or holds null, and any direction throws UnsupportedOperationException if
 * TeamDetails implements neither interface.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.TeamDetails
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class TeamsDueDatesFragmentArgs(
  val teamDetails: TeamDetails
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a type that implements both interfaces is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
      result.putParcelable("teamDetails", this.teamDetails as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
      result.putSerializable("teamDetails", this.teamDetails as Serializable)
    } else {
      throw UnsupportedOperationException(TeamDetails::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
      // This follows the same order as toBundle, so both containers hold the value in the same
      // form.
      result.set("teamDetails", this.teamDetails as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
      result.set("teamDetails", this.teamDetails as Serializable)
    } else {
      throw UnsupportedOperationException(TeamDetails::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TeamsDueDatesFragmentArgs {
      // Setting the class loader before any read lets the Bundle rebuild TeamDetails from its
      // stored form with this app's classes.
      bundle.classLoader = TeamsDueDatesFragmentArgs::class.java.classLoader
      val __teamDetails : TeamDetails?
      if (bundle.containsKey("teamDetails")) {
        if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java) ||
            Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
          // The cast targets the nullable type, so a stored null gets past the cast and is
          // rejected by the check below with a clearer message.
          __teamDetails = bundle.get("teamDetails") as TeamDetails?
          if (__teamDetails == null) {
            throw IllegalArgumentException("Argument \"teamDetails\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(TeamDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // A missing key is an error because the argument has no default value to fall back on.
        throw IllegalArgumentException("Required argument \"teamDetails\" is missing and does not have an android:defaultValue")
      }
      return TeamsDueDatesFragmentArgs(__teamDetails)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TeamsDueDatesFragmentArgs {
      val __teamDetails : TeamDetails?
      if (savedStateHandle.contains("teamDetails")) {
        if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java) ||
            Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
          // The value comes back as it was set, so a null stored under the key reaches the null
          // check rather than failing here.
          __teamDetails = savedStateHandle.get<TeamDetails?>("teamDetails")
          if (__teamDetails == null) {
            throw IllegalArgumentException("Argument \"teamDetails\" is marked as non-null but was passed a null value")
          }
        } else {
          throw UnsupportedOperationException(TeamDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamDetails\" is missing and does not have an android:defaultValue")
      }
      return TeamsDueDatesFragmentArgs(__teamDetails)
    }
  }
}
