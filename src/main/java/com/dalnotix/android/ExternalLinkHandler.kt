/*
 * Opens a link outside the app with an ACTION_VIEW intent for the parsed URI. When no activity can
 * handle it, the exception is caught and only a debug message is logged.
 */
package com.dalnotix.android

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dalnotix.android.utils.LogUtils

internal class ExternalLinkHandler(private val context: Context) : (String) -> Unit {
    override fun invoke(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            context.startActivity(intent)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            LogUtils.logDebug("LiveViewContent", "No Intent available to handle action")
        }
    }
}
