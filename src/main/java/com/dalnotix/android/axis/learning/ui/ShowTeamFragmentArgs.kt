/*
 * Holds ShowTeamFragment's single required navigation argument, a Team, and moves it into and out
 * of a Bundle or a SavedStateHandle under the key "currentTeam". Each direction checks at runtime
 * whether Team is Parcelable or Serializable and stores or reads it that way. If Team is neither,
 * it throws UnsupportedOperationException. The readers reject a missing key or a null value with
 * IllegalArgumentException, so an instance they build always holds a non-null team.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.api.Team
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class ShowTeamFragmentArgs(val currentTeam: Team) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Team that implements both interfaces is stored with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
            result.putParcelable("currentTeam", this.currentTeam as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
            result.putSerializable("currentTeam", this.currentTeam as Serializable)
        } else {
            throw UnsupportedOperationException(
                Team::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
            result.set("currentTeam", this.currentTeam as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
            result.set("currentTeam", this.currentTeam as Serializable)
        } else {
            throw UnsupportedOperationException(
                Team::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShowTeamFragmentArgs {
            // The class loader lets the bundle find the Team class when it rebuilds the stored
            // object from its serialized form.
            bundle.classLoader = ShowTeamFragmentArgs::class.java.classLoader
            val __currentTeam : Team?
            if (bundle.containsKey("currentTeam")) {
                if (Parcelable::class.java.isAssignableFrom(Team::class.java) ||
                    Serializable::class.java.isAssignableFrom(Team::class.java)) {
                    // The value is read untyped and then cast, so a value of another type under
                    // this key fails here with ClassCastException.
                    __currentTeam = bundle.get("currentTeam") as Team?
                } else {
                    throw UnsupportedOperationException(
                        Team::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // Example: a bundle whose "currentTeam" entry exists but holds null passes the
                // containsKey check and stops here.
                if (__currentTeam == null) {
                    throw IllegalArgumentException("Argument \"currentTeam\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Reached when there is no entry at all, for example when the fragment is opened
                // with an empty Bundle.
                throw IllegalArgumentException("Required argument \"currentTeam\" is missing and does not have an android:defaultValue")
            }
            return ShowTeamFragmentArgs(__currentTeam)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
            ShowTeamFragmentArgs {
            val __currentTeam : Team?
            if (savedStateHandle.contains("currentTeam")) {
                if (Parcelable::class.java.isAssignableFrom(Team::class.java) ||
                    Serializable::class.java.isAssignableFrom(Team::class.java)) {
                    __currentTeam = savedStateHandle.get<Team?>("currentTeam")
                } else {
                    throw UnsupportedOperationException(
                        Team::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                if (__currentTeam == null) {
                    throw IllegalArgumentException("Argument \"currentTeam\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"currentTeam\" is missing and does not have an android:defaultValue")
            }
            return ShowTeamFragmentArgs(__currentTeam)
        }
    }
}
