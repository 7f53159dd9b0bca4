package com.dalnotix.android.axis.learning

import androidx.annotation.StringRes
import com.dalnotix.android.axis.R

/**
 * It represents either Team or Course option
 * @property [type]represents type of filter to be applied.
 * @property [typeString]represents id of the string.
 */
enum class FieldReportType(val type: String, @field: StringRes val typeString: Int) {
    /**
     * type fills FieldReportOptions.type. typeString is the label resource.
     */
    TEAMS("teams", R.string.teams),
    COURSES("courses", R.string.label_course)
}
