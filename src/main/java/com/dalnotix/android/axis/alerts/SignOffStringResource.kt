/*
 * Picks a string resource ID based on whether the single form is wanted.
 */
package com.dalnotix.android.axis.alerts

interface SignOffStringResource {
    fun getResourceId(isSingle: Boolean): Int
}
