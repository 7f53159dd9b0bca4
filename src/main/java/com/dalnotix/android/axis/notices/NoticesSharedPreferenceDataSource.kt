/*
 * Stores the notices list as JSON in a private preferences file, together with a count of unread
 * notices, and pushes that count to the resource manager. offlineNoticesList reads the stored JSON
 * back as a raw string, or null if nothing has been saved yet. updateNoticesData overwrites both
 * stored values in one edit.
 */
package com.dalnotix.android.axis.notices

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.dalnotix.android.AppServices
import com.dalnotix.api.Notice
import com.google.gson.Gson

/**
 *  Shared preference of the Notices list
 */
class NoticesSharedPreferenceDataSource(val context: Context) {

    private val appContext = context.applicationContext

    companion object {
        const val KEY_PREF_NOTICES_LIST_STRING = "list_notices"
        const val KEY_PREF_NOTICES_BADGE = "show_notices_badge_count"
    }

    val noticesPreference: SharedPreferences
        get() = appContext.getSharedPreferences("pref_key_notices_list", Context.MODE_PRIVATE)

    val offlineNoticesList
        get() = noticesPreference.getString(KEY_PREF_NOTICES_LIST_STRING, null)

    /**
     *  Update [offlineNoticesList] by storing the given [list] of notices.
     */
    fun updateNoticesData(list: List<Notice> = emptyList()) {
        // A notice counts as unread when lastReadAt is null. For example, three notices with one
        // read give a count of 2, and an empty list gives 0.
        var count = 0

        if (list.isNotEmpty()) {
            count = list
                .filter { it.lastReadAt == null }
                .size
        }

        // Store the list
        val jsonNotices = Gson().toJson(list)
        noticesPreference.edit {
            putString(KEY_PREF_NOTICES_LIST_STRING, jsonNotices)
            putInt(KEY_PREF_NOTICES_BADGE, count)
        }

        // Update the notices badge count
        AppServices.getInstance().resourceManager.setProgress(count)

    }

}
