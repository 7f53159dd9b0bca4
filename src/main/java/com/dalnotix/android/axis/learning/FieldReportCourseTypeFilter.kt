package com.dalnotix.android.axis.learning

import android.os.Parcelable
import androidx.annotation.StringRes
import com.dalnotix.android.axis.R
import kotlinx.parcelize.Parcelize

/**
 * Enumerator for different type of course filters.
 * @property [type]represents type of filter.
 * @property [stringId]represents resource Id.
 */

@Parcelize
enum class FieldReportCourseTypeFilter(val type: String, @field: StringRes val stringId: Int) :
    Parcelable {
    ActiveCourses("active", R.string.activeCourses),
    PastDue("pastDue", R.string.pastDue),
    /**
     * DueInSevenDays and DueSoon share "dueIn7" and differ only in label, so type alone cannot
     * tell them apart.
     */
    DueInSevenDays("dueIn7", R.string.due_dates_in_seven),
    DueSoon("dueIn7", R.string.due_soon),
    DueInThirtyDays("dueIn30", R.string.due_dates_in_thirty),
    AllCourses("all", R.string.allCourses),
    /**
     * A comma-joined value that covers both pastDue and dueIn7.
     */
    AllPastDue("pastDue,dueIn7", R.string.all)
}
