/*
 * Shows published courses as read-only rows with title, version, cover color and the highlight
 * from listener.isDoubleCourseSelected, without a checked state or tap handling.
 */
package com.dalnotix.android.axis.learning

import android.graphics.Color
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.AssignCourseEditViewModel_
import com.dalnotix.android.axis.learning.viewmodel.CoursesHelperToCheckListListener
import com.dalnotix.api.PublishedCourse

class AssignCourseEditController(
        private val listener: CoursesHelperToCheckListListener
): TypedEpoxyController<List<PublishedCourse>>() {

    override fun buildModels(data: List<PublishedCourse>?) {
        // data must be non-null and each coverColor parseable by Color.parseColor, or the build
        // throws.
        for (course in data!!) {
                AssignCourseEditViewModel_().id(course.authoredCourseId).title(course.title)
                        .version(R.string.course_version, course.version)
                        .squareColor(Color.parseColor(course.coverColor))
                        .highlighted(listener.isDoubleCourseSelected(course)).addTo(this)
        }
    }

    /**
     * Rethrows errors Epoxy would otherwise only report, such as two rows sharing an
     * authoredCourseId.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }
}
