/*
 * Parcelable query for sorted featured content; every field is optional and defaults to null.
 */
package com.dalnotix.android.axis.alerts.repository

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SortedFeaturedContentQuery(
    val start: String? = null,
    val count: Int? = null,
    val sortBy: String? = null,
) : Parcelable
