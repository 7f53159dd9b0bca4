/*
 * LiveData for the org feature pair kept by OrgFeatureStore. While it has active observers it
 * listens to the store's SharedPreferences and republishes when SHOULD_DEFAULT_TO_LIBRARY changes.
 * onActive also publishes right away, so changes made while it was inactive still reach observers.
 * getInstance keeps one shared instance for the process.
 */
package com.dalnotix.android

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData

class OrgFeatureLiveData(private val orgFeatureDataHelper: OrgFeatureStore) :
    LiveData<Pair<OrgFeatureData, Map<String, List<String>>>>() {

    /**
     * Only this key triggers a republish; writes to any other feature key alone do not update
     * observers.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == OrgFeatureStore.SHOULD_DEFAULT_TO_LIBRARY) {
            publishFeatureData(orgFeatureDataHelper)
        }
    }

    override fun onActive() {
        super.onActive()
        publishFeatureData(orgFeatureDataHelper)
        orgFeatureDataHelper.preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onInactive() {
        super.onInactive()
        orgFeatureDataHelper.preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    fun getFeatureData(): Pair<OrgFeatureData, Map<String, List<String>>> {
        return orgFeatureDataHelper.loadOrgFeatures()
    }

    companion object {
        lateinit var sInstance: OrgFeatureLiveData

        /**
         * The first call creates the instance; later calls return it whatever context they pass.
         * The store keeps only the application context, so a passed Activity is not retained.
         */
        fun getInstance(context: Context): OrgFeatureLiveData {
            sInstance =
                if (::sInstance.isInitialized) sInstance else OrgFeatureLiveData(
                    OrgFeatureStore(context)
                )
            return sInstance
        }
    }

    private fun publishFeatureData(helper: OrgFeatureStore) {
        // Setting value must happen on the main thread; onActive and SharedPreferences change
        // listeners are both called there.
        value = helper.loadOrgFeatures()
    }
}
