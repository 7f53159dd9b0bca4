package com.dalnotix.android.axis.alerts

import androidx.annotation.StringRes
import com.dalnotix.android.axis.R

/**
 * Each status maps to a display string; COMPLETED reuses the course selector text resource.
 */
enum class ReadStatus(@StringRes val stringId: Int) {
    PENDING(R.string.pending),
    COMPLETED(R.string.completed_course_selector_text)
}
