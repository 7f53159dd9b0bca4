/*
 * Forwards the pages that the model's repository builds for the given query state into the
 * caller's collector.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ActiveCoursesSummaryFlatMap(
    private val model: LearningViewModel
) {
    suspend operator fun invoke(
        collector: FlowCollector<PagingData<CourseItem>>,
        queryState: MyCoursesQueryState
    ) {
        with (model.repository) {
            // emitAll suspends until the repository flow completes, passing on each value it
            // emits.
            collector.emitAll(flow = myActiveCoursesSummaryData(queryState))
        }
    }
}
