/*
 * Rebuilds each upstream value as PagingData<CourseItem> for the wrapped collector, reading it as
 * completed courses.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.paging.PagingData
import androidx.paging.PagingDataTransforms
import kotlinx.coroutines.flow.FlowCollector

internal class CompletedCoursesCollector<T: Any>(
    val collector: FlowCollector<PagingData<CourseItem>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Order matters here: d receives the completed-courses mapper, and c then receives d's
        // result with the separator.
        collector.emit(
            PagingDataTransforms.c(
                PagingDataTransforms.d(@Suppress("UNCHECKED_CAST") (value as PagingData<CompletedCoursesItem>), completedCoursesMapper()),
                completedCoursesSeparator()
            )
        )
    }
}
