/*
 * Renders one entry of a lazy course list as a CourseItemCard. The due-date flag, the enabled flag
 * and both course callbacks are fixed at construction and passed to every card unchanged.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalnotix.api.FieldReportCourseDetails

internal class DisplayCoursesListItemContent(
    private val dueDateEnabled: Boolean,
    private val enabled: Boolean,
    private val onCourseSelected: (FieldReportCourseDetails) -> Unit,
    private val onDueDatesClick: (FieldReportCourseDetails) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        fieldReportCourseDetails: FieldReportCourseDetails?
    ) {
        // A null entry emits no composable, so that slot has no content.
        if (fieldReportCourseDetails != null) {
            CourseItemCard(
                fieldReportCourseDetails,
                dueDateEnabled,
                enabled,
                onCourseSelected,
                onDueDatesClick
            )
        }
    }
}
