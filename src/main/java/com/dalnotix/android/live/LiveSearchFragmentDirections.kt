/*
 * Builds the navigation action from the live search screen to the toc fragment, carrying one
 * boolean argument. actionToToc wraps the flag in a private NavDirections whose arguments getter
 * creates a new Bundle on each read, and whose equality, hash and text form depend only on that
 * flag.
 */
package com.dalnotix.android.live

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R

abstract class LiveSearchFragmentDirections private constructor() {
    companion object {
        fun actionToToc(isContentDownloaded: Boolean): NavDirections = ActionLiveSearchFragmentToTocFragment(isContentDownloaded)

        private class ActionLiveSearchFragmentToTocFragment(private val isContentDownloaded: Boolean): NavDirections {
            override val arguments: Bundle
                get() {
                    val result = Bundle()
                    // The flag is stored under the key "isContentDownloaded", so the destination
                    // sees it under exactly that name.
                    result.putBoolean("isContentDownloaded",isContentDownloaded)
                    return result

                }
            override val actionId: Int = R.id.action_live_search_fragment_to_toc_fragment

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ActionLiveSearchFragmentToTocFragment) return false

                return isContentDownloaded == other.isContentDownloaded
            }

            override fun hashCode(): Int {
                // True hashes to 1 and false to 0, which agrees with equals comparing only the
                // flag.
                return if (isContentDownloaded) 1 else 0
            }


            override fun toString(): String = "ActionLiveSearchFragmentToTocFragment(isContentDownloaded=$isContentDownloaded)"

        }
    }
}
