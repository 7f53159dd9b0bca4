/*
 * Carries the single required navigation argument, a NotificationType, to and from a Bundle or a
 * SavedStateHandle under the key "notificationType". The writers choose Parcelable or Serializable
 * storage by checking at run time which interface the type implements. The readers check that the
 * key is present and its value is non-null before building the args. The type is fixed, so each
 * call takes the same branch, and a type that implements neither interface makes every method
 * throw UnsupportedOperationException.
 */
package com.dalnotix.android.axis.alerts.ui

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

import com.dalnotix.android.axis.alerts.NotificationType

import java.io.Serializable

data class UpdateActivityFragmentArgs(
    val notificationType: NotificationType
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is stored as a
        // Parcelable; an enum implements Serializable and so takes the second branch.
        if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java)) {
            result.putParcelable("notificationType", this.notificationType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
            result.putSerializable("notificationType", this.notificationType as Serializable)
        } else {
            throw UnsupportedOperationException(NotificationType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java)) {
            // Uses the same branch choice as toBundle, so a handle built here reads back through
            // fromSavedStateHandle.
            result.set("notificationType", this.notificationType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
            result.set("notificationType", this.notificationType as Serializable)
        } else {
            throw UnsupportedOperationException(NotificationType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UpdateActivityFragmentArgs {
            // Sets the class loader so that a Parcelable value of an app class can be unmarshalled
            // when the bundle is read.
            bundle.setClassLoader(UpdateActivityFragmentArgs::class.java.classLoader)
            val __notificationType : NotificationType?
            if (bundle.containsKey("notificationType")) {
                // The checks run in this order: a missing key throws IllegalArgumentException, an
                // unsupported type throws UnsupportedOperationException, and a key that is present
                // with a null value throws IllegalArgumentException.
                if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java) ||
                        Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
                    // The cast is to the nullable type, so a stored null gets past it and is
                    // caught by the null check below; a stored value of another type fails the
                    // cast with ClassCastException.
                    __notificationType = bundle.get("notificationType") as NotificationType?
                } else {
                    throw UnsupportedOperationException(NotificationType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__notificationType == null) {
                    throw IllegalArgumentException("Argument \"notificationType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"notificationType\" is missing and does not have an android:defaultValue")
            }
            return UpdateActivityFragmentArgs(__notificationType)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UpdateActivityFragmentArgs {
            val __notificationType : NotificationType?
            if (savedStateHandle.contains("notificationType")) {
                if (Parcelable::class.java.isAssignableFrom(NotificationType::class.java) ||
                        Serializable::class.java.isAssignableFrom(NotificationType::class.java)) {
                    __notificationType = savedStateHandle.get("notificationType")
                } else {
                    throw UnsupportedOperationException(NotificationType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__notificationType == null) {
                    throw IllegalArgumentException("Argument \"notificationType\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"notificationType\" is missing and does not have an android:defaultValue")
            }
            return UpdateActivityFragmentArgs(__notificationType)
        }
    }
}
