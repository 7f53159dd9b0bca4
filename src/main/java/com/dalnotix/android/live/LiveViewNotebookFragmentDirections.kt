/*
 * Builds the navigation action from the live notebook screen to the toc fragment, carrying one
 * boolean argument. actionToToc wraps the flag in a private NavDirections that puts it in a new
 * Bundle on each read and compares, hashes and prints by that flag alone.
 */
package com.dalnotix.android.live

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R

abstract class LiveViewNotebookFragmentDirections private constructor() {
    companion object {
        fun actionToToc(isContentDownloaded: Boolean): NavDirections = ActionLiveNotebookFragmentToTocFragment(isContentDownloaded)

        private class ActionLiveNotebookFragmentToTocFragment(private val isContentDownloaded: Boolean): NavDirections {
            override val arguments: Bundle
                get() {
                    val result = Bundle()
                    // The key must stay "isContentDownloaded", since that is the only name under
                    // which the destination receives the flag.
                    result.putBoolean("isContentDownloaded",isContentDownloaded)
                    return result

                }
            override val actionId: Int = R.id.action_live_notebook_fragment_to_toc_fragment

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ActionLiveNotebookFragmentToTocFragment) return false

                return isContentDownloaded == other.isContentDownloaded
            }

            override fun hashCode(): Int {
                // Maps true to 1 and false to 0, so equal actions always share a hash.
                return if (isContentDownloaded) 1 else 0
            }


            override fun toString(): String = "ActionLiveNotebookFragmentToTocFragment(isContentDownloaded=$isContentDownloaded)"

        }
    }
}
