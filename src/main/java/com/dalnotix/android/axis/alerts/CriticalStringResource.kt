/*
 * Chooses a string resource depending on whether one item is shown.
 */
package com.dalnotix.android.axis.alerts

interface CriticalStringResource {
    fun getResourceId(isSingle: Boolean): Int
}
