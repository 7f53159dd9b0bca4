/*
 * Gives each event enum a string key, which eventLookupKey returns unchanged.
 */
package com.dalnotix.android.axis.analytics

interface LookUpKeyInterface {
    val lookupKey: String

    fun eventLookupKey(): String {
        return lookupKey
    }
}
