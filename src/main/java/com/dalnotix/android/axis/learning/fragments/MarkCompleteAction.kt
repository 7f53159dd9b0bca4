/*
 * Adapts a three-argument callback into a step completion request on the course detail ViewModel,
 * passing the arguments on unchanged and in order.
 */
package com.dalnotix.android.axis.learning.fragments

import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import java.util.HashMap

class MarkCompleteAction(
    private val viewModel: CourseDetailViewModel
) : Function3<String, String, HashMap<String, String>, Unit> {
    override fun invoke(stepId: String, courseSectionId: String, data: HashMap<String, String>) {
        viewModel.completeStep(stepId, courseSectionId, data)
    }
}
