/*
 * Carries the single required Bundle argument, keyed "teamBundle", for a navigation destination,
 * and moves it in and out of a Bundle or a SavedStateHandle. The to-methods wrap the value under
 * that key. The companion's from-methods read it back and throw IllegalArgumentException when the
 * key is absent or its value is null, so every instance they build holds a non-null Bundle.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

data class ManageTeamActivityArgs(
    val teamBundle: Bundle
) : NavArgs {
    /**
     * Converts ManageTeamActivityArgs into a [Bundle].
     */
    @Suppress("CanBeVal", "ReplaceJavaStaticMethodWithKotlinAnalog")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Bundle implements Parcelable, so the nested team bundle is stored with putParcelable
        // under "teamBundle".
        if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putParcelable("teamBundle", this.teamBundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.putSerializable("teamBundle", this.teamBundle as Serializable)
        } else {
            throw UnsupportedOperationException(Bundle::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The returned Bundle holds only this one entry.
        return result
    }

    /**
     * Converts ManageTeamActivityArgs into a [SavedStateHandle].
     */
    @Suppress("CanBeVal", "ReplaceJavaStaticMethodWithKotlinAnalog")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Bundle::class.java)) {
            // The same key is used as in toBundle, so both forms name the argument alike.
            result.set("teamBundle", this.teamBundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
            result.set("teamBundle", this.teamBundle as Serializable)
        } else {
            throw UnsupportedOperationException(Bundle::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ManageTeamActivityArgs {
            // Setting the class loader lets parcelable values inside the incoming bundle be
            // rebuilt with this app's classes when they are read.
            bundle.classLoader = ManageTeamActivityArgs::class.java.classLoader
            val __teamBundle : Bundle?
            if (bundle.containsKey("teamBundle")) {
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                        Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                    // get returns null for a key stored with a null value, which the check below
                    // rejects.
                    __teamBundle = bundle.get("teamBundle") as Bundle?
                } else {
                    throw UnsupportedOperationException(Bundle::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__teamBundle == null) {
                    throw IllegalArgumentException("Argument \"teamBundle\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key is an error because the argument has no default value.
                throw IllegalArgumentException("Required argument \"teamBundle\" is missing and does not have an android:defaultValue")
            }
            return ManageTeamActivityArgs(__teamBundle)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ManageTeamActivityArgs {
            // Follows the same contains, read and null checks as fromBundle, but sets no class
            // loader.
            val __teamBundle : Bundle?
            if (savedStateHandle.contains("teamBundle")) {
                if (Parcelable::class.java.isAssignableFrom(Bundle::class.java) ||
                        Serializable::class.java.isAssignableFrom(Bundle::class.java)) {
                    __teamBundle = savedStateHandle.get<Bundle?>("teamBundle")
                } else {
                    throw UnsupportedOperationException(Bundle::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__teamBundle == null) {
                    throw IllegalArgumentException("Argument \"teamBundle\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"teamBundle\" is missing and does not have an android:defaultValue")
            }
            // Reached only when the key exists and holds a non-null Bundle.
            return ManageTeamActivityArgs(__teamBundle)
        }
    }
}
