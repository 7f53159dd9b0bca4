/*
 * Holds the one required teamId argument of the team members search screen and converts it between
 * a Bundle, a SavedStateHandle and this typed form. Each writer and its matching reader use the
 * same "teamId" key, so a value written by one reads back through the other. Both readers throw
 * IllegalArgumentException for a missing key or a null value instead of falling back to a default.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class TeamMembersSearchFragmentArgs(
  public val teamId: String
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("teamId", this.teamId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("teamId", this.teamId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TeamMembersSearchFragmentArgs {
      // The class loader is set before reading so that the bundle can rebuild its contents with
      // this app's classes.
      bundle.setClassLoader(TeamMembersSearchFragmentArgs::class.java.classLoader)
      val __teamId : String?
      if (bundle.containsKey("teamId")) {
        __teamId = bundle.getString("teamId")
        // A key that is present but holds null gets its own message, separate from the missing-key
        // case below.
        if (__teamId == null) {
          throw IllegalArgumentException("Argument \"teamId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamId\" is missing and does not have an android:defaultValue")
      }
      return TeamMembersSearchFragmentArgs(__teamId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TeamMembersSearchFragmentArgs {
      val __teamId : String?
      if (savedStateHandle.contains("teamId")) {
        // The key was checked first, so a null here means the stored value itself is null.
        __teamId = savedStateHandle.get<String>("teamId")
        if (__teamId == null) {
          throw IllegalArgumentException("Argument \"teamId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"teamId\" is missing and does not have an android:defaultValue")
      }
      return TeamMembersSearchFragmentArgs(__teamId)
    }
  }
}
