/*
 * Carries the three optional navigation arguments for the search-assignees screen (a MemberList, a
 * role string and a CompleteMemberList) and converts them to and from a Bundle or a
 * SavedStateHandle. The fromBundle and fromSavedStateHandle factories read each key separately, so
 * a missing key becomes null and the others are still read. toBundle and toSavedStateHandle write
 * the same three keys back. A value written by either writer can be read back by the matching
 * reader. The key strings must stay identical across all four methods, or values written by one
 * side will silently come back as null on the other.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.CompleteMemberList
import com.dalnotix.android.axis.learning.utils.MemberList
import java.io.Serializable
import kotlin.jvm.JvmStatic

/**
 * Every property defaults to null, so an instance built with no arguments matches what the readers
 * return for an empty Bundle or handle.
 */
data class FragmentSearchAssigneesArgs(
    val assignAssigneeList: MemberList? = null,
    val role: String? = null,
    val assignAssigneeListComplete: CompleteMemberList? = null
): NavArgs {
    companion object {
        /**
         * Creates the arguments object from a bundle.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentSearchAssigneesArgs {
            // Sets the class loader before any read so that app classes such as MemberList can be
            // resolved when the bundle unpacks stored Parcelable or Serializable values.
            bundle.classLoader = FragmentSearchAssigneesArgs::class.java.classLoader
            val __assignAssigneeList : MemberList?
            if (bundle.containsKey("assign_assignee_list")) {
                // This is a runtime check on the declared class, not on the stored value; it
                // throws only when MemberList implements neither interface, whatever the bundle
                // holds.
                if (Parcelable::class.java.isAssignableFrom(MemberList::class.java) ||
                        Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
                    // If the key is present but mapped to null, the result is null; a stored value
                    // of another type fails this cast with a ClassCastException.
                    __assignAssigneeList = bundle.get("assign_assignee_list") as MemberList?
                } else {
                    throw UnsupportedOperationException(MemberList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key and an explicit null both end as null, so callers cannot tell the
                // two cases apart.
                __assignAssigneeList = null
            }

            val __role : String?
            if (bundle.containsKey("role")) {
                __role = bundle.getString("role")
            } else {
                __role = null
            }

            // Follows the same present, supported or missing logic as the first argument, checked
            // against CompleteMemberList.
            val __assignAssigneeListComplete : CompleteMemberList?
            if (bundle.containsKey("assign_assignee_list_complete")) {
                if (Parcelable::class.java.isAssignableFrom(CompleteMemberList::class.java) ||
                    Serializable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
                    __assignAssigneeListComplete = bundle.get("assign_assignee_list_complete") as CompleteMemberList?
                } else {
                    throw UnsupportedOperationException(CompleteMemberList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __assignAssigneeListComplete = null
            }
            return FragmentSearchAssigneesArgs(__assignAssigneeList,
                __role,
                __assignAssigneeListComplete)
        }

        /**
         * Creates the arguments object from a saved state handle.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FragmentSearchAssigneesArgs {
            val __assignAssigneeList : MemberList?
            if (savedStateHandle.contains("assign_assignee_list")) {
                if (Parcelable::class.java.isAssignableFrom(MemberList::class.java) ||
                        Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
                    // Unlike fromBundle, no class loader is set here; the handle returns whatever
                    // object it already holds under the key.
                    __assignAssigneeList = savedStateHandle.get<MemberList?>("assign_assignee_list")
                } else {
                    throw UnsupportedOperationException(MemberList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __assignAssigneeList = null
            }

            val __role : String?
            if (savedStateHandle.contains("role")) {
                __role = savedStateHandle.get<String?>("role")
            } else {
                __role = null
            }

            val __assignAssigneeListComplete : CompleteMemberList?
            if (savedStateHandle.contains("assign_assignee_list_complete")) {
                if (Parcelable::class.java.isAssignableFrom(CompleteMemberList::class.java) ||
                    Serializable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
                    __assignAssigneeListComplete = savedStateHandle.get<CompleteMemberList?>("assign_assignee_list_complete")
                } else {
                    throw UnsupportedOperationException(CompleteMemberList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __assignAssigneeListComplete = null
            }
            return FragmentSearchAssigneesArgs(__assignAssigneeList,
                __role,
                __assignAssigneeListComplete)
        }
    }
    /**
     * Each key is written even when its value is null, so reading this Bundle back yields present
     * keys that map to null.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        // Parcelable is checked before Serializable, so a class implementing both is stored with
        // putParcelable; if it implements neither, the key is skipped entirely.
        if (Parcelable::class.java.isAssignableFrom(MemberList::class.java)) {
            __result.putParcelable("assign_assignee_list", this.assignAssigneeList as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
            __result.putSerializable("assign_assignee_list", this.assignAssigneeList as Serializable?)
        }

        // Written unconditionally; a null role still creates the key.
        __result.putString("role", this.role)

        if (Parcelable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
            __result.putParcelable("assign_assignee_list_complete", this.assignAssigneeListComplete as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
            __result.putSerializable("assign_assignee_list_complete", this.assignAssigneeListComplete as Serializable?)
        }
        return __result
    }
    /**
     * Uses the same key names and the same Parcelable-first order as toBundle, so
     * fromSavedStateHandle can read the result back.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(MemberList::class.java)) {
            __result.set("assign_assignee_list", this.assignAssigneeList as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MemberList::class.java)) {
            __result.set("assign_assignee_list", this.assignAssigneeList as Serializable?)
        }
        // Stored even when null, matching toBundle, so contains("role") is true after this call.
        __result.set("role", this.role)
        if (Parcelable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
            __result.set("assign_assignee_list_complete", this.assignAssigneeListComplete as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CompleteMemberList::class.java)) {
            __result.set("assign_assignee_list_complete", this.assignAssigneeListComplete as Serializable?)
        }
        return __result
    }
}
