package com.dalnotix.android.axis.learning.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Body of the flatMapLatest over the courses query state: emits the repository's
 * active courses summary data for the given state.
 */
internal suspend fun LearningViewModel.emitMyActiveCoursesSummary(
    collector: FlowCollector<Any?>,
    state: MyCoursesQueryState,
) {
    // emitAll suspends until the repository flow completes; flatMapLatest cancels it when a new
    // state arrives.
    collector.emitAll(repository.myActiveCoursesSummaryData(state))
}
