/*
 * Converts the notices list screen's three arguments between a typed value and either a navigation
 * Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write all three under the same key
 * strings that fromBundle and fromSavedStateHandle read back, so those keys must stay identical
 * across all four methods. On reading, an absent key falls back to a default, while a key that is
 * present but holds null is rejected with IllegalArgumentException.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * Both from-methods repeat these defaults in their else branches. If only one place is changed, a
 * missing key decodes differently from a default-constructed instance.
 */
data class NoticesListFragmentArgs(
    val noticeId: String = "",
    val fromAlert: Boolean = false,
    val initialLoadingDisabled: Boolean = true
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("noticeId", this.noticeId)
        result.putBoolean("fromAlert", this.fromAlert)
        result.putBoolean("initialLoadingDisabled", this.initialLoadingDisabled)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("noticeId", this.noticeId)
        result.set("fromAlert", this.fromAlert)
        result.set("initialLoadingDisabled", this.initialLoadingDisabled)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NoticesListFragmentArgs {
            // The class loader is set before any read so the Bundle unparcels its values with this
            // app's classes.
            bundle.classLoader = NoticesListFragmentArgs::class.java.classLoader
            val _noticeId : String?
            if (bundle.containsKey("noticeId")) {
                _noticeId = bundle.getString("noticeId")
                // Only a key that is present but mapped to null reaches this throw; an absent key
                // takes the default in the else branch instead.
                if (_noticeId == null) {
                    throw IllegalArgumentException("Argument \"noticeId\" is marked as non-null but was passed a null value.")
                }
            } else {
                _noticeId = ""
            }
            val _fromAlert : Boolean
            if (bundle.containsKey("fromAlert")) {
                // getBoolean returns a primitive, so unlike noticeId this path needs no null
                // check.
                _fromAlert = bundle.getBoolean("fromAlert")
            } else {
                _fromAlert = false
            }
            val _initialLoadingDisabled : Boolean
            if (bundle.containsKey("initialLoadingDisabled")) {
                _initialLoadingDisabled = bundle.getBoolean("initialLoadingDisabled")
            } else {
                // An absent key means true, so a caller that omits it gets initial loading
                // disabled.
                _initialLoadingDisabled = true
            }
            return NoticesListFragmentArgs(_noticeId, _fromAlert, _initialLoadingDisabled)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): NoticesListFragmentArgs {
            // Unlike the Bundle path, a SavedStateHandle can hold null under any key, so each of
            // the three arguments gets its own null check here.
            val _noticeId : String?
            if (savedStateHandle.contains("noticeId")) {
                _noticeId = savedStateHandle["noticeId"]
                if (_noticeId == null) {
                    throw IllegalArgumentException("Argument \"noticeId\" is marked as non-null but was passed a null value")
                }
            } else {
                _noticeId = ""
            }
            val _fromAlert : Boolean?
            if (savedStateHandle.contains("fromAlert")) {
                _fromAlert = savedStateHandle["fromAlert"]
                if (_fromAlert == null) {
                    throw IllegalArgumentException("Argument \"fromAlert\" of type boolean does not support null values")
                }
            } else {
                _fromAlert = false
            }
            val _initialLoadingDisabled : Boolean?
            if (savedStateHandle.contains("initialLoadingDisabled")) {
                _initialLoadingDisabled = savedStateHandle["initialLoadingDisabled"]
                if (_initialLoadingDisabled == null) {
                    throw IllegalArgumentException("Argument \"initialLoadingDisabled\" of type boolean does not support null values")
                }
            } else {
                _initialLoadingDisabled = true
            }
            return NoticesListFragmentArgs(_noticeId, _fromAlert, _initialLoadingDisabled)
        }
    }
}
