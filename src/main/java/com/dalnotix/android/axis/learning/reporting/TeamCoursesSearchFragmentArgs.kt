/*
 * Carries one required teamId string to the team-course search screen, converting it to and from a
 * Bundle or a SavedStateHandle under the key "teamId". toBundle and toSavedStateHandle write that
 * key, and fromBundle and fromSavedStateHandle read it back, so a round trip yields an equal
 * instance. Both readers reject a missing key or a null value with IllegalArgumentException.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class TeamCoursesSearchFragmentArgs(val teamId: String) : NavArgs {
    fun toBundle(): Bundle {
        val __outBundle = Bundle()
        __outBundle.putString("teamId", this.teamId)
        return __outBundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __outSavedStateHandle = SavedStateHandle()
        __outSavedStateHandle["teamId"] = this.teamId
        return __outSavedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(__bundle: Bundle): TeamCoursesSearchFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            __bundle.setClassLoader(TeamCoursesSearchFragmentArgs::class.java.classLoader)
            val __teamId : String?
            if (__bundle.containsKey("teamId")) {
                __teamId = __bundle.getString("teamId")
                // A key that is present but holds null is rejected too, because teamId is
                // non-null.
                if (__teamId == null) {
                    throw IllegalArgumentException("Argument \"teamId\" is marked as non-null but was passed a null value.")
                }
            } else {
                // The argument has no default value, so an absent key cannot fall back to anything
                // and fails instead.
                throw IllegalArgumentException("Required argument \"teamId\" is missing and does not have an android:defaultValue")
            }
            return TeamCoursesSearchFragmentArgs(__teamId)
        }

        @JvmStatic
        fun fromSavedStateHandle(__savedStateHandle: SavedStateHandle):
                TeamCoursesSearchFragmentArgs {
            // The checks here match fromBundle, so both sources reject the same missing or null
            // cases.
            val __teamId : String?
            if (__savedStateHandle.contains("teamId")) {
                __teamId = __savedStateHandle["teamId"]
                if (__teamId == null) {
                    throw IllegalArgumentException("Argument \"teamId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"teamId\" is missing and does not have an android:defaultValue")
            }
            return TeamCoursesSearchFragmentArgs(__teamId)
        }
    }
}
