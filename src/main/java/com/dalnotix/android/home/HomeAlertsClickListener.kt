/*
 * Wraps a lambda so rows can report which HomeAlerts was tapped.
 */
package com.dalnotix.android.home

class HomeAlertsClickListener(val clickListener: (homeAlerts: HomeAlerts) -> Unit) {

    fun onClick(homeAlerts: HomeAlerts) = clickListener(homeAlerts)

}
