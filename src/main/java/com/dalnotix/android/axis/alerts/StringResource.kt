/*
 * Exposes a single resource id, messageId, for types carrying display text.
 */
package com.dalnotix.android.axis.alerts

interface StringResource {
    val messageId : Int
}
