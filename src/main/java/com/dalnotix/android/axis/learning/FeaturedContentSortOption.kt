package com.dalnotix.android.axis.learning

import androidx.annotation.StringRes
import com.dalnotix.android.axis.R

/**
 * Enum class for featured content sort options.
 *
 * @property [columnName] Column name used for sorting.
 * @property [stringId] Label text for options.
 */
enum class FeaturedContentSortOption(val columnName: String?, @field: StringRes val stringId: Int) {
    /**
     * Newest has no column name, so any code that reads columnName must handle null.
     */
    Newest(null, R.string.newest),
    Urgent("priority", R.string.notice_title_urgent)
}
