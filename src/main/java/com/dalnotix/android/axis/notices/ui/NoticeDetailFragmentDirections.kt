/*
 * Builds the navigation action from the notice detail screen to the notices list, carrying
 * noticeId, fromAlert and initialLoadingDisabled. Callers can reach it only through the companion
 * factory, whose defaults match the data class's own.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R

class NoticeDetailFragmentDirections private constructor() {
  private data class ActionNoticeDetailToNoticesListFragment(
    val noticeId: String = "",
    val fromAlert: Boolean = false,
    val initialLoadingDisabled: Boolean = true,
  ) : NavDirections {
    override val actionId: Int = R.id.action_NoticeDetail_to_noticesListFragment

    override val arguments: Bundle
      get() {
        // A new Bundle is built on each access, and all three values are written even when they
        // equal their defaults.
        val result = Bundle()
        result.putString("noticeId", this.noticeId)
        result.putBoolean("fromAlert", this.fromAlert)
        result.putBoolean("initialLoadingDisabled", this.initialLoadingDisabled)
        return result
      }
  }

  companion object {
    fun actionNoticeDetailToNoticesListFragment(
      noticeId: String = "",
      fromAlert: Boolean = false,
      initialLoadingDisabled: Boolean = true,
    ): NavDirections =
        ActionNoticeDetailToNoticesListFragment(noticeId, fromAlert, initialLoadingDisabled)
  }
}
