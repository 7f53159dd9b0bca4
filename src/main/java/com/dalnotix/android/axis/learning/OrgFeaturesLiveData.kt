/*
 * Exposes the organisation's feature flags, stored as JSON in a private SharedPreferences file, as
 * LiveData parsed with Gson. While observed, it reloads on becoming active and whenever the
 * feature key changes. When no observer is active, the change listener is removed.
 * getValueFromPreferences reads the same key synchronously for callers outside observation, and
 * the companion hands out one shared instance.
 */
package com.dalnotix.android.axis.learning

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.utils.LogUtils.logErrorWithThrowable
import com.dalnotix.axis.OrgFeatures

class OrgFeaturesLiveData(private val sharedPreferences: SharedPreferences)
    : LiveData<OrgFeatures>() {

    /**
     * Held in a field because SharedPreferences keeps only weak references to registered
     * listeners.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, s ->
        if (s == "com.dalnotix.android.axis.ORG_FEATURES_KEY") {
            setLiveData(preferences)
        }
    }

    private fun setLiveData(sharedPreferences: SharedPreferences?) {
        val jsonOrgFeatures = sharedPreferences?.getString("com.dalnotix.android.axis.ORG_FEATURES_KEY", null)
        // A missing key or malformed JSON leaves the current value unchanged; parse errors are
        // only logged.
        if (jsonOrgFeatures != null) {
            val gson = Gson()
            val orgFeaturesType = object : TypeToken<OrgFeatures>() {}.type
            try {
                value = gson.fromJson(jsonOrgFeatures, orgFeaturesType)
            } catch (e: JsonSyntaxException) {
                logErrorWithThrowable(TAG, null, e)
            }
        }
    }

    fun getValueFromPreferences(): OrgFeatures? {
        val jsonOrgFeatures = sharedPreferences.getString("com.dalnotix.android.axis.ORG_FEATURES_KEY", null)
        if (jsonOrgFeatures != null) {
            val gson = Gson()
            val orgFeaturesType = object : TypeToken<OrgFeatures>() {}.type
            try {
                return gson.fromJson(jsonOrgFeatures, orgFeaturesType)
            } catch (e: JsonSyntaxException) {
                logErrorWithThrowable(TAG, null, e)
            }
        }
        // Returns null when the key is absent or its JSON does not parse.
        return null
    }

    override fun onActive() {
        super.onActive()
        // Loads before registering so observers get the stored value even if nothing changes while
        // they are active.
        setLiveData(sharedPreferences)
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        super.onInactive()
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    companion object {
        private const val TAG = "OrgFeaturesLiveData"
        lateinit var sInstance: OrgFeaturesLiveData

        operator fun get(context: Context): OrgFeaturesLiveData {
            // The first call fixes the preferences file; later calls return that instance and
            // ignore their context.
            sInstance = if (::sInstance.isInitialized) sInstance else OrgFeaturesLiveData(
                context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE))
            return sInstance
        }
    }
}
