/*
 * Bundles team and learner ids with optional paging, sorting and due-date filter values into one
 * Parcelable query object.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DueCoursesQuery(
    val teamId: String,
    val learnerId: String,
    val start: Int? = null,
    val count: Int? = null,
    val sort: String? = null,
    val direction: String? = null,
    val dueDateFilter: String? = null
) : Parcelable
