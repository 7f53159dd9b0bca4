package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData
import yf.m_2

/** @see [AlertsViewModel.homeCourseAssignedAsCriticalAlert] */
private object AlertsViewModelHomeCourseAssignedAsCriticalAlert : (m_2<*, *>?) -> Boolean {
    override fun invoke(featureData: m_2<*, *>?): Boolean {
      // Null data or a null flag both give false; any non-OrgFeatureData payload makes the cast
      // throw.
      return featureData != null && (featureData.c() as OrgFeatureData).criticalAlertForCourseAssigned == true
  }
}
