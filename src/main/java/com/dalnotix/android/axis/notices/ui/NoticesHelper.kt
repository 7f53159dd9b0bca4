/*
 * Declares the host features that notice screens depend on.
 */
package com.dalnotix.android.axis.notices.ui

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.Toolbar

interface NoticesHelper {
  val isTablet: Boolean
  val detailToolbar: Toolbar?
  fun logAnalyticsNoticesEvents(eventName: String, vararg valueParams: String)
  fun setActionDownloadVisibility(hidden: Boolean)
  /**
   * The two flags have opposite senses: true hides the action above but shows this button.
   */
  fun setDownloadButtonVisibility(visible: Boolean)
  fun updateToolBar(
    drawable: Drawable? = null,
    title: String? = null,
  )
}
