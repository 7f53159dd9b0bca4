/*
 * Pairs an Update with whether it has been seen.
 */
package com.dalnotix.android.axis.alerts

data class UpdateWithSeenState(
    val update: Update,
    val seenState: Boolean
)
