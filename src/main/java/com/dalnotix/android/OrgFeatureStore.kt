/*
 * Persists OrgFeatureData and the AR bundle-to-exhibits map in a private SharedPreferences file.
 * Booleans are stored under separate keys, while the map and inactivity timeout are stored as Gson
 * JSON strings. saveOrgFeatures writes everything through one editor, loadOrgFeatures rebuilds the
 * pair with a default for each missing key, and clearAll removes all of it. OrgFeatureLiveData
 * listens on the public preferences object and compares against the public key constants.
 */
package com.dalnotix.android

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.countDownTimer.InactivityTimeOut
import com.dalnotix.android.home.firestoreDatabase.CustomAppIcon
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData
import org.json.JSONObject

/**
 * Helper class for wrapping OrgFeatureData preference management
 */
class OrgFeatureStore(context: Context) {

    /**
     * Keeps the application context so an Activity passed in is not held beyond its lifetime.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Public so OrgFeatureLiveData can register its change listener on the same file.
     */
    val preferences = appContext.getSharedPreferences(FEATURES_SP_KEY, Context.MODE_PRIVATE)

    /**
     * After this, loadOrgFeatures returns every default: false flags, a null title, an empty map
     * and a default InactivityTimeOut.
     */
    fun clearAll() {
        preferences.edit().clear().apply()
    }

    /**
     * Each missing key falls back to a default, so a fresh install gives all flags false and an
     * empty map.
     */
    fun loadOrgFeatures(): Pair<OrgFeatureData, Map<String, List<String>>> {
        val shouldDefaultToLibrary =
            preferences.getBoolean(SHOULD_DEFAULT_TO_LIBRARY, false)
        val criticalAlertForCourseAssigned =
            preferences.getBoolean(CRITICAL_ALERT_FOR_COURSE_ASSIGNED, false)
        val doesSupportARInkdocs = preferences.getBoolean(AR_INKDOCS_ENABLED, false)
        // The default "{}" parses to an empty map rather than null.
        val arInkdocsDataJson = preferences.getString(
            AR_INKDOCS_BUNDLE_EXHIBIT_JSON, JSONObject().toString()
        )
        val isCustomAppIconEnabled = preferences.getBoolean(CUSTOM_APP_ICON_ENABLED, false)
        val customAppIconTitle = preferences.getString(CUSTOM_FEATURED_CONTENT_TITLE, null)
        // The TypeToken keeps the generic type so Gson builds a map of string lists.
        val exhibitListMapType = object : TypeToken<Map<String, List<String>>>() {}
            .type
        val arInkdocsData = Gson().fromJson(
            arInkdocsDataJson, exhibitListMapType
        ) as Map<String, List<String>>?
        val inactivityData =
            parseInactivityTimeout(preferences.getString(INACTIVITY_TIMER_DATA, null))

        val askDalnotix = preferences.getBoolean(ASK_DALNOTIX, false)
        val faq = preferences.getBoolean(FAQ, false)
        val polly = preferences.getBoolean(POLLY, false)
        val summary = preferences.getBoolean(SUMMARY, false)

        // Arguments are positional, so this order must match OrgFeatureData's constructor. Summary
        // comes before polly here even though save writes them in the other order.
        return Pair(
            OrgFeatureData(
                shouldDefaultToLibrary, askDalnotix, faq, summary, polly,
                criticalAlertForCourseAssigned, doesSupportARInkdocs,
                CustomAppIcon(isCustomAppIconEnabled), customAppIconTitle, inactivityData,
            ),
            arInkdocsData ?: emptyMap()
        )
    }

    /**
     * A null string, meaning never saved or cleared, gives a default InactivityTimeOut; otherwise
     * the JSON written by saveOrgFeatures is parsed.
     */
    private fun parseInactivityTimeout(timerDataString: String?): InactivityTimeOut {
        return timerDataString?.let {
            Gson().fromJson(
                it, object : TypeToken<InactivityTimeOut?>() {}.type
            ) as InactivityTimeOut
        } ?: InactivityTimeOut()
    }

    /**
     * All values go through one editor, so apply writes them together; apply updates memory at
     * once and writes to disk in the background.
     */
    fun saveOrgFeatures(data: Pair<OrgFeatureData, Map<String, List<String>>>) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_DEFAULT_TO_LIBRARY, data.first.shouldDefaultToLibrary)
        editor.putBoolean(
            CRITICAL_ALERT_FOR_COURSE_ASSIGNED,
            data.first.criticalAlertForCourseAssigned
        )
        editor.putBoolean(AR_INKDOCS_ENABLED, data.first.doesSupportARInkdocs)
        editor.putBoolean(CUSTOM_APP_ICON_ENABLED, data.first.customAppIcon.isEnabled)
        // When the title is null nothing is written, so loadOrgFeatures keeps returning any title
        // saved earlier.
        data.first.featuredContentSectionTitle?.let { title ->
            editor.putString(
                CUSTOM_FEATURED_CONTENT_TITLE, title
            )
        }

        editor.putString(
            INACTIVITY_TIMER_DATA,
            Gson().toJson(data.first.inactivityTimeout)
        )
        // A map of b1 -> [e1, e2] is stored as {"b1":["e1","e2"]}, the form loadOrgFeatures parses
        // back.
        val arExhibitJson = Gson().toJson(data.second)
        editor.putString(AR_INKDOCS_BUNDLE_EXHIBIT_JSON, arExhibitJson)

        editor.putBoolean(ASK_DALNOTIX, data.first.enableAskDalnotix)
        editor.putBoolean(FAQ, data.first.enableFAQ)
        editor.putBoolean(POLLY, data.first.enablePolly)
        editor.putBoolean(SUMMARY, data.first.enableSummary)

        editor.apply()
    }

    /**
     * These strings name stored data; renaming one makes values saved earlier unreachable, so they
     * fall back to defaults.
     */
    companion object {
        const val SHOULD_DEFAULT_TO_LIBRARY = "com.dalnotix.android.SHOULD_DEFAULT_TO_LIBRARY"
        const val CRITICAL_ALERT_FOR_COURSE_ASSIGNED =
            "com.dalnotix.android.CRITICAL_ALERT_FOR_COURSE_ASSIGNED"
        const val AR_INKDOCS_ENABLED = "com.dalnotix.android.AR_INKDOCS_ENABLED"
        const val AR_INKDOCS_BUNDLE_EXHIBIT_JSON =
            "com.dalnotix.android.AR_INKDOCS_BUNDLE_EXHIBIT_JSON"
        /**
         * This is the name of the preferences file, not a key inside it.
         */
        private const val FEATURES_SP_KEY = "com.dalnotix.android.ORG_FEATURES_DATA_KEY"
        private const val CUSTOM_APP_ICON_ENABLED = "com.dalnotix.android.CUSTOM_APP_ICON_ENABLED"
        private const val INACTIVITY_TIMER_DATA = "com.dalnotix.android.INACTIVITY_TIMER_DATA"
        private const val CUSTOM_FEATURED_CONTENT_TITLE =
            "com.dalnotix.android.CUSTOM_FEATURED_CONTENT_TITLE"

        private const val ASK_DALNOTIX = "com.dalnotix.android.ASK_DALNOTIX"
        private const val FAQ = "com.dalnotix.android.FAQ"
        private const val POLLY = "com.dalnotix.android.POLLY"
        private const val SUMMARY = "com.dalnotix.android.SUMMARY"
    }
}
