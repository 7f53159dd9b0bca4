/*
 * Holds the two navigation arguments for the reset-member-password screen and converts them to and
 * from a Bundle or a SavedStateHandle under the keys "currentTeamMember" and "currentTeamId". When
 * writing, each method checks at runtime whether DraftTeamMember implements Parcelable or
 * Serializable to choose how the member is stored. When reading, each method applies the same
 * check and then requires both keys to be present and non-null. Either reader throws
 * IllegalArgumentException rather than returning partial arguments, so a destination that reads
 * these must be given both values.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import java.io.Serializable
import kotlin.jvm.JvmStatic

public data class ResetMemberPasswordFragmentArgs(
  public val currentTeamMember: DraftTeamMember,
  public val currentTeamId: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // The check depends only on DraftTeamMember's class, so every call takes the same branch.
    // Parcelable wins when the class implements both interfaces, and the third branch throws
    // before anything is written.
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.putString("currentTeamId", this.currentTeamId)
    return result
  }

  /**
   * Mirrors toBundle with the same keys and the same branch order, for callers that keep arguments
   * in a SavedStateHandle instead of a Bundle.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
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

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ResetMemberPasswordFragmentArgs {
      // Points the Bundle at this class's loader before reading, so that a Parcelable member of an
      // app class can be unmarshalled; fromSavedStateHandle has no such step.
      bundle.classLoader = ResetMemberPasswordFragmentArgs::class.java.classLoader
      val __currentTeamMember : DraftTeamMember?
      if (bundle.containsKey("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // get returns the stored value untyped. The cast accepts null, but it throws
          // ClassCastException if the key holds some other type.
          __currentTeamMember = bundle.get("currentTeamMember") as DraftTeamMember?
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present with a null value gets its own message, separate from the
        // missing-key case below.
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value.")
        }
      } else {
        // Keys are checked in order. For example, a Bundle with currentTeamId "t1" but no
        // currentTeamMember throws here before the team id is read.
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      val __currentTeamId : String?
      if (bundle.containsKey("currentTeamId")) {
        // getString returns null both for a stored null and for a non-String value under this key,
        // and either case throws below.
        __currentTeamId = bundle.getString("currentTeamId")
        if (__currentTeamId == null) {
          throw IllegalArgumentException("Argument \"currentTeamId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamId\" is missing and does not have an android:defaultValue")
      }
      return ResetMemberPasswordFragmentArgs(__currentTeamMember, __currentTeamId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ResetMemberPasswordFragmentArgs {
      val __currentTeamMember : DraftTeamMember?
      if (savedStateHandle.contains("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // The indexed get is generic, so the value is taken as DraftTeamMember? with no explicit
          // cast.
          __currentTeamMember = savedStateHandle["currentTeamMember"]
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__currentTeamMember == null) {
          throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      val __currentTeamId : String?
      if (savedStateHandle.contains("currentTeamId")) {
        __currentTeamId = savedStateHandle["currentTeamId"]
        if (__currentTeamId == null) {
          throw IllegalArgumentException("Argument \"currentTeamId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamId\" is missing and does not have an android:defaultValue")
      }
      return ResetMemberPasswordFragmentArgs(__currentTeamMember, __currentTeamId)
    }
  }
}
