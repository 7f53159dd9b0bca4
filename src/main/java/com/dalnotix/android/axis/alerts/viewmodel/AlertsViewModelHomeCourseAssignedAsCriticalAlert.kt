/*
 * Maps the org data pair to whether course assignment counts as a critical alert. It is false for
 * null or a null flag; otherwise the pair's first element must be OrgFeatureData, or the cast
 * throws.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData


/** @see [AlertsViewModel.homeCourseAssignedAsCriticalAlert] */
private object AlertsViewModelHomeCourseAssignedAsCriticalAlert : (Pair<*, *>?) -> Boolean {
    override fun invoke(featureData: Pair<*, *>?): Boolean {
      return featureData != null && (featureData.first as OrgFeatureData).criticalAlertForCourseAssigned == true
  }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val homeCourseAssignedAsCriticalAlertMapper: (Pair<*, *>?) -> Boolean = AlertsViewModelHomeCourseAssignedAsCriticalAlert
