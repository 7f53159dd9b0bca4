/*
 * Carries banner text, an Android display flag and a target API level.
 */
package com.dalnotix.android.banner

data class BannerMessageDetails(
    val shouldDisplayAndroid : Boolean = false,
    val message : String = "",
    val targetAPILevel : Int = 0
)
