/*
 * Each collect subscribes to upstream afresh and hands its values to NotStartedCoursesCollector,
 * which emits PagingData<CourseItem> to the caller.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotStartedCoursesFlow<T: Any>(
    val upstream: Flow<T>
) : Flow<PagingData<CourseItem>> {
    override suspend fun collect(collector: FlowCollector<PagingData<CourseItem>>) {
        upstream.collect(NotStartedCoursesCollector(collector))
    }
}
