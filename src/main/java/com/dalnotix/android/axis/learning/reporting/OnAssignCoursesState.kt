/*
 * Runs on each AssignCoursesState emission, including null, and ignores the value itself. It only
 * calls learningViewModel.maybeShowFabWhenReportingIsEnabled.
 */
package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.learning.viewmodel.AssignCoursesState
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel

class OnAssignCoursesState(
    private val learningViewModel: LearningViewModel,
): Function1<AssignCoursesState?, Unit> {
    override fun invoke(it: AssignCoursesState?) {
        learningViewModel.maybeShowFabWhenReportingIsEnabled()
    }
}
