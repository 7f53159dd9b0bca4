/*
 * Hosts the notification settings screen: it inflates the screen's layout, builds the
 * NotificationSettingsViewModel from two org-feature data sources and styles the toolbar with the
 * current brand. The view model is created with this activity as its owner, so any fragment
 * attached here that asks for activityViewModels receives this same instance.
 */
package com.dalnotix.android

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.databinding.NotificationSettingsBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.viewmodel.NotificationSettingsViewModel
import com.dalnotix.android.axis.learning.viewmodel.NotificationSettingsViewModelProviderFactory
import com.dalnotix.android.utils.OrgUtils.styleToolbar
import com.dalnotix.axis.Brand

class NotificationSettingsActivity : LoggedInActivity() {
    private lateinit var binding: NotificationSettingsBinding
    private lateinit var viewModel: NotificationSettingsViewModel
    private lateinit var viewModelFactory: NotificationSettingsViewModelProviderFactory
    private lateinit var toolbar: Toolbar
    private var brand: Brand? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The orientation is locked to portrait only when the resource flag is set; otherwise the
        // system default applies.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        binding = NotificationSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val orgFeaturesDataSource = OrgFeaturesLiveData.get(applicationContext)
        // The two similarly named sources are separate objects and are passed to the factory in
        // this order.
        val orgFeatureDataSource = OrgFeatureLiveData.getInstance(applicationContext)

        viewModelFactory =
            NotificationSettingsViewModelProviderFactory(
                orgFeaturesDataSource,
                orgFeatureDataSource,
                this
            )
        viewModel = ViewModelProvider(this, viewModelFactory).get(
            NotificationSettingsViewModel::class.java
        )

        toolbar = binding.toolbar

        // The axis may be null, leaving brand null; the toolbar then keeps its default look.
        brand = DalnotixApplication.get(this).axisManager.axis?.brand
        brand?.let { styleToolbar(it, toolbar) }
        toolbar.title = getString(R.string.menu_change_notification)

        toolbar.setNavigationOnClickListener(this::onNavigationClick)
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    /**
     * Brand styling is applied again each time the screen resumes, using the brand read once in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()
        brand?.let { styleToolbar(it, toolbar) }
    }
}
