/*
 * Passes each upstream value, read as PagingData<HomeScreenCoursesItem>, to PagingDataTransforms.d
 * with the home-screen mapper, then emits the result.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.paging.PagingData
import androidx.paging.PagingDataTransforms
import kotlinx.coroutines.flow.FlowCollector

internal class HomeScreenCoursesCollector<T: Any>(
    val collector: FlowCollector<PagingData<CourseItem>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unlike the summary and completed collectors, no separator step follows.
        collector.emit(
            PagingDataTransforms.d(@Suppress("UNCHECKED_CAST") (value as PagingData<HomeScreenCoursesItem>), homeScreenCoursesMapper())
        )
    }
}
