/*
 * Pairs a navigation target with an untyped payload describing what to open.
 */
package com.dalnotix.android.axis.alerts

data class ActivitySelected(
    val destinationType: ActivityNavigationDestination,
    val detail: Any?
)
