/*
 * Pushes each emitted list of steps and section headers into the steps adapter.
 */
package com.dalnotix.android.axis.learning.fragments

import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.android.axis.learning.courseAdapters.CourseStepsAdapter

internal class StepListObserver(
    private val adapter: CourseStepsAdapter
) : Function1<List<CourseDetailStepOrSectionHeader>, Unit> {
    override fun invoke(steps: List<CourseDetailStepOrSectionHeader>) {
        adapter.submitList(steps)
        // Forces a full rebind after submitList, so every row is redrawn even when its item is
        // unchanged.
        adapter.notifyDataSetChanged()
    }
}
