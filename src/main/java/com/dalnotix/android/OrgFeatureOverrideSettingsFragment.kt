/*
 * Shows the org feature override preferences inflated from XML and keeps a reference to the
 * application.
 */
package com.dalnotix.android

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.dalnotix.android.axis.R

class OrgFeatureOverrideSettingsFragment : PreferenceFragmentCompat() {
    private lateinit var application: DalnotixApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looked up in onCreate, where requireContext succeeds because the fragment is attached.
        application = DalnotixApplication.get(requireContext())
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.org_feature_override_settings_preference, rootKey)
    }
}
