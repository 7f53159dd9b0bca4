/*
 * Carries the single isNewWorkflow navigation argument for the workflows fragment and converts it
 * to and from a Bundle or a SavedStateHandle. Reading from either source falls back to false when
 * the key is absent. The SavedStateHandle path also throws IllegalArgumentException when the key
 * is present with a null value.
 */
package com.dalnotix.android.forms

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WorkFlowsFragmentArgs(
    val isNewWorkflow: Boolean = false
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkFlowsFragmentArgs {
            // Sets the class loader so the bundle can unparcel values with this module's classes.
            bundle.classLoader = WorkFlowsFragmentArgs::class.java.classLoader
            val __isNewWorkflow: Boolean
            if (bundle.containsKey("isNewWorkflow")) {
                __isNewWorkflow = bundle.getBoolean("isNewWorkflow")
            } else {
                __isNewWorkflow = false
            }
            return WorkFlowsFragmentArgs(__isNewWorkflow)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkFlowsFragmentArgs {
            val __isNewWorkflow : Boolean?
            if (savedStateHandle.contains("isNewWorkflow")) {
                __isNewWorkflow = savedStateHandle["isNewWorkflow"]
                if (__isNewWorkflow == null) {
                    throw IllegalArgumentException("Argument \"isNewWorkflow\" of type boolean does not support null values")
                }
            } else {
                __isNewWorkflow = false
            }
            return WorkFlowsFragmentArgs(__isNewWorkflow)
        }
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        // Always writes the key, so a round trip restores the same value instead of the default.
        result.putBoolean("isNewWorkflow", this.isNewWorkflow)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // Stores the value under the same key that fromSavedStateHandle reads.
        result["isNewWorkflow"] = this.isNewWorkflow
        return result
    }
}
