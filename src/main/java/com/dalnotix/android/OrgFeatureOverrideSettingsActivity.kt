/*
 * Hosts the org feature override screen, inflating its layout and styling the toolbar with the
 * current brand, and it closes when the navigation icon is tapped.
 */
package com.dalnotix.android

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.databinding.OrgFeatureOverrideSettingsBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.OrgUtils.styleToolbar
import com.dalnotix.axis.Brand

class OrgFeatureOverrideSettingsActivity : LoggedInActivity() {
    private lateinit var binding: OrgFeatureOverrideSettingsBinding
    private lateinit var toolbar: Toolbar
    private var brand: Brand? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        binding = OrgFeatureOverrideSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.toolbar

        // A null axis or brand leaves the toolbar with its default styling.
        brand = DalnotixApplication.get(this).axisManager.axis?.brand
        brand?.let { styleToolbar(it, toolbar) }
        toolbar.title = getString(R.string.org_features)

        toolbar.setNavigationOnClickListener(this::onNavigationClick)
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    /**
     * Brand styling is reapplied on every resume, using the brand captured in onCreate.
     */
    override fun onResume() {
        super.onResume()
        brand?.let { styleToolbar(it, toolbar) }
    }
}
