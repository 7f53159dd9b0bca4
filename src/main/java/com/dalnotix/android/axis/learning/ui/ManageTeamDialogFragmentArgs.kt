/*
 * Converts the current team and team list between a NavArgs object, a Bundle and a
 * SavedStateHandle, in both directions. Both arguments are required and non-null; reading throws
 * IllegalArgumentException when a key is missing or holds null. The team is stored as Parcelable
 * when Team implements it, else as Serializable, else every path throws
 * UnsupportedOperationException. The list is stored as an array and cast back to Team one element
 * at a time.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.Team
import java.io.Serializable

/**
 * Because this data class holds an Array, equals and hashCode compare teamsList by reference. Two
 * instances with equal content but separate arrays are therefore not equal.
 */
data class ManageTeamDialogFragmentArgs(
  public val currentTeam: Team,
  public val teamsList: Array<Team>,
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked before Serializable, so a Team implementing both is written as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
      result.putParcelable("currentTeam", this.currentTeam as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
      result.putSerializable("currentTeam", this.currentTeam as Serializable)
    } else {
      throw UnsupportedOperationException(Team::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The cast to an array of Parcelable succeeds at runtime only when Team is a Parcelable type;
    // otherwise it throws ClassCastException.
    result.putParcelableArray("teamsList", this.teamsList as Array<Parcelable>)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
      result.set("currentTeam", this.currentTeam as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
      result.set("currentTeam", this.currentTeam as Serializable)
    } else {
      throw UnsupportedOperationException(Team::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // The array is stored as it is, and fromSavedStateHandle reads it back as an array of
    // Parcelable before casting each element to Team.
    result.set("teamsList", this.teamsList)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ManageTeamDialogFragmentArgs {
      // Setting the class loader lets the bundle find the Team class when it unparcels the stored
      // values.
      bundle.setClassLoader(ManageTeamDialogFragmentArgs::class.java.classLoader)
      val __currentTeam : Team?
      if (bundle.containsKey("currentTeam")) {
        if (Parcelable::class.java.isAssignableFrom(Team::class.java) ||
            Serializable::class.java.isAssignableFrom(Team::class.java)) {
          __currentTeam = bundle.get("currentTeam") as Team?
        } else {
          throw UnsupportedOperationException(Team::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__currentTeam == null) {
          throw IllegalArgumentException("Argument \"currentTeam\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeam\" is missing and does not have an android:defaultValue")
      }
      val __teamsList : Array<Team>?
      if (bundle.containsKey("teamsList")) {
        // getParcelableArray returns plain Parcelable elements, so each is cast to Team; an
        // element of any other type throws ClassCastException.
        __teamsList = bundle.getParcelableArray("teamsList")?.map { it as Team }?.toTypedArray()
        if (__teamsList == null) {
          throw IllegalArgumentException("Argument \"teamsList\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamsList\" is missing and does not have an android:defaultValue")
      }
      return ManageTeamDialogFragmentArgs(__currentTeam, __teamsList)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ManageTeamDialogFragmentArgs {
      val __currentTeam : Team?
      if (savedStateHandle.contains("currentTeam")) {
        if (Parcelable::class.java.isAssignableFrom(Team::class.java) ||
            Serializable::class.java.isAssignableFrom(Team::class.java)) {
          // A stored null passes the contains check and is rejected below. A present-but-null key
          // and a missing key both end in IllegalArgumentException, with different messages.
          __currentTeam = savedStateHandle.get<Team?>("currentTeam")
        } else {
          throw UnsupportedOperationException(Team::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__currentTeam == null) {
          throw IllegalArgumentException("Argument \"currentTeam\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeam\" is missing and does not have an android:defaultValue")
      }
      val __teamsList : Array<Team>?
      if (savedStateHandle.contains("teamsList")) {
        __teamsList = savedStateHandle.get<Array<Parcelable>>("teamsList")?.map { it as Team }?.toTypedArray()
        if (__teamsList == null) {
          throw IllegalArgumentException("Argument \"teamsList\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamsList\" is missing and does not have an android:defaultValue")
      }
      return ManageTeamDialogFragmentArgs(__currentTeam, __teamsList)
    }
  }
}
