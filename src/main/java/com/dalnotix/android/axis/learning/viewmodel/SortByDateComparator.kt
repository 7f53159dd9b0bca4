/*
 * Orders notes newest first by comparing the second note's displayDate with the first note's.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.live.LiveViewNotesResultItem

/**
 * Sort the [LiveViewNotesResultItem] in reverse chronological order.
 */
class SortByDateComparator<T> : Comparator<LiveViewNotesResultItem> {
    override fun compare(
        o1: LiveViewNotesResultItem,
        o2: LiveViewNotesResultItem
    ): Int = compareValues(o2.displayDate, o1.displayDate)
}
