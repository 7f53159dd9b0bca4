package com.dalnotix.android

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.dalnotix.android.axis.learning.OrgFeaturesLiveData

/**
 * ViewModel class that maintains and manages the [internetConnection] live data
 */

class ConnectivityViewModel(private val orgFeatures: OrgFeaturesLiveData) : ViewModel() {

    // Connectivity
    private val _connection = MutableLiveData<Boolean>(true)
    /**
     * Starts as true, so observers treat the app as connected until the first
     * setInternetConnection call. Setting value must happen on the main thread.
     */
    val internetConnection: LiveData<Boolean> = _connection

    /**
     * True when this tenant has the Mobile Live View feature enabled in the org-features config.
     * Strictly positive flag: null config → false.
     */
    val mobileLiveViewEnabled: LiveData<Boolean> = orgFeatures.map { features ->
        features?.isFeatureEnabled("enableMobileLiveView") == true
    }

    // Updates the connection status
    fun setInternetConnection(connected: Boolean) {
        // Update the connection status value
        _connection.value = connected
    }
}
