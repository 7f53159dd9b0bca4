/*
 * Pairs a ManagerActivityDestination with an optional detail value of any type.
 */
package com.dalnotix.android.axis.learning

data class ManagerActivityDataSelected(
    val destinationType: ManagerActivityDestination,
    val detail: Any?
)
