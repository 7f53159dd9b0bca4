/*
 * Formats a language code as its own native name and turns on the automatic content update check.
 * applyContentUpdateSettings writes a fixed interval of 5 to Crashlytics keys, the app's
 * preferences store, ContentUpdateScheduler and default SharedPreferences. This keeps all four in
 * step.
 */
package com.dalnotix.android.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.dalnotix.android.AppServices
import app.library.ContentUpdateScheduler
import java.util.Locale

object LanguageNames {
    @JvmStatic
    fun formatLanguageName(code: String): String {
        val locale = Locale.forLanguageTag(code)
        // The name is shown in its own language, e.g. "fr" gives "français" and then "Français".
        return locale.getDisplayLanguage(locale).lowercase(locale).capitalize(locale)
    }

    @JvmStatic
    fun enableContentUpdateAutoCheck(context: Context) {
        applyContentUpdateSettings(context)
    }

    // Apply the auto check settings for immediate and future use of the ContentUpdateScheduler
    @JvmStatic
    fun applyContentUpdateSettings(context: Context) {
        // The same value goes to every store below, so changing it here changes all four together.
        val interval = 5
        // Send to Crashlytics
        Firebase.crashlytics.setCustomKey("content_update_auto_check", true)
        Firebase.crashlytics.setCustomKey("content_update_auto_check_frequency", interval)
        // Save to PreferencesStore
        val store = AppServices.getInstance().apiSession.preferencesStore
        store.setContentUpdateAutoCheck(true)
        store.setContentUpdateAutoCheckFrequency(interval)
        // Schedule content update interval
        ContentUpdateScheduler().schedule(context, interval)
        // Save to SharedPrefs
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val sharedPrefsEditor = sharedPrefs.edit()
        sharedPrefsEditor.putBoolean("pref_key_content_update_auto_check", true)
        // The frequency preference is stored as a string, so the number is converted.
        sharedPrefsEditor.putString(
            "pref_key_content_update_auto_check_frequency",
            interval.toString()
        )
        // apply writes to disk asynchronously, and the values are visible in memory right away.
        sharedPrefsEditor.apply()
    }
}
