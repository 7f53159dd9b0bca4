/*
 * Renders one course row of a lazy list by handing the course, both flags and both click callbacks
 * to CourseItemCard.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.compose.CourseItemCard
import com.dalnotix.api.FieldReportCourseDetails

internal class CourseItemContent(
    private val dueDateEnabled: Boolean,
    private val enabled: Boolean,
    private val onCourseSelected: (FieldReportCourseDetails) -> Unit,
    private val onDueDatesClick: (FieldReportCourseDetails) -> Unit,
) {

    @Composable
    fun Content(scope: LazyItemScope, index: Int, course: FieldReportCourseDetails?) {
        // A null course draws nothing for that slot; scope and index are accepted but unused,
        // matching the lazy list item signature.
        course?.let {
            CourseItemCard(
                fieldReportCourseDetails = it,
                dueDateEnabled = dueDateEnabled,
                enabled = enabled,
                onCourseSelected = onCourseSelected,
                onDueDatesClick = onDueDatesClick
            )
        }
    }
}
