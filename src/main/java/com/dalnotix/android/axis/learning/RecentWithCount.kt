/*
 * Tags a course as recent or older, with the recent count or the remaining older count.
 */
package com.dalnotix.android.axis.learning

data class RecentWithCount(
    val isRecent: Boolean,
    val headerCount: Int)
