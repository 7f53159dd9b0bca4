/*
 * Groups per-organization boolean switches with an app icon, an optional section title and an
 * inactivity timeout into one Parcelable value; every property has a default, so a no-argument
 * instance sets each boolean false.
 */
package com.dalnotix.android.home.firestoreDatabase

import android.os.Parcelable
import com.dalnotix.android.countDownTimer.InactivityTimeOut
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrgFeatureData(val shouldDefaultToLibrary : Boolean = false,
                          val enableAskDalnotix : Boolean = false,
                          val enableFAQ : Boolean = false,
                          val enableSummary : Boolean = false,
                          val enablePolly : Boolean = false,
                          val criticalAlertForCourseAssigned : Boolean = false,
                          val doesSupportARInkdocs : Boolean = false,
                          val customAppIcon: CustomAppIcon = CustomAppIcon(),
                          val featuredContentSectionTitle : String? = null,
                          val inactivityTimeout : InactivityTimeOut = InactivityTimeOut()) : Parcelable
