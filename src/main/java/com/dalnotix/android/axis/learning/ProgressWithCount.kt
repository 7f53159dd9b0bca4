/*
 * Tags an item with an in-progress flag and a header count.
 */
package com.dalnotix.android.axis.learning

data class ProgressWithCount(
    val isInProgress: Boolean,
    val headerCount: Int )
