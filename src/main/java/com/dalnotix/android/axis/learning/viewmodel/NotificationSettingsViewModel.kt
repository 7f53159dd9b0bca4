/*
 * Exposes two Boolean LiveData values for notification settings, each derived with map from an org
 * LiveData. A mapped value updates only while it is observed, and it reads false whenever its
 * source is null.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.OrgFeatureLiveData

class NotificationSettingsViewModel(
        private val orgFeaturesLiveData: OrgFeaturesLiveData,
        private val orgDataLiveData: OrgFeatureLiveData
) : ViewModel() {

    /**
     * This is true only when the remote trainer sign-off feature key is enabled.
     */
    val remoteSignOffEnabled = orgFeaturesLiveData.map { features ->
        features != null && features.isFeatureEnabled("enableRemoteTrainerSignoff")
    }

    /**
     * Only the `first` part of the container is read.
     */
    val courseAssignedEnabled = orgDataLiveData.map {
        // A null container maps to false.
        it != null && it.first.criticalAlertForCourseAssigned
    }
}
