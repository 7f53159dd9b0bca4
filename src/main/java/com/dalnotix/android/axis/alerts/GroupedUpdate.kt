/*
 * Pairs an UpdateWithSeenState with two flags, isHeader and isSectionFooter.
 */
package com.dalnotix.android.axis.alerts

data class GroupedUpdate(
    val updateWithSeenSeenState: UpdateWithSeenState,
    val isHeader: Boolean,
    val isSectionFooter: Boolean
)
