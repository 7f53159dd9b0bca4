/*
 * Lists published courses as checkable rows whose checked and highlighted states come from the
 * listener, and records where a chosen search result sits in the list. Call
 * setSelectedCourseSearchResult before data is set, so that the next build stores that course's
 * index, which getSelectedCoursePosition then returns.
 */
package com.dalnotix.android.axis.learning

import android.graphics.Color
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.AssignCourseViewModel_
import com.dalnotix.android.axis.learning.viewmodel.CoursesHelperToCheckListListener
import com.dalnotix.api.PublishedCourse

class AssignCourseController(
        private val listener: CoursesHelperToCheckListListener
): TypedEpoxyController<List<PublishedCourse>>() {

    private var selectedCourse: PublishedCourse?= null
    private var selectedCoursePosition = 0

    override fun buildModels(data: List<PublishedCourse>?) {
        // data must be non-null, and each coverColor must be a string Color.parseColor accepts, or
        // it throws IllegalArgumentException.
        for (course in data!!) {
                AssignCourseViewModel_().id(course.authoredCourseId).title(course.title)
                        .version(R.string.course_version, course.version)
                        .squareColor(Color.parseColor(course.coverColor))
                        .highlighted(listener.isDoubleCourseSelected(course))
                        .checkedState(listener.searchCheckCourse(course))
                        .onChangeListener { button, isChecked ->
                            if (button.isPressed) {
                                // Only reached while the button is pressed, so setting the checked
                                // state during binding does not add or remove courses.
                                if (isChecked) {
                                    listener.addToCheckList(course)
                                }
                                else {
                                    listener.removeCourseFromCheckList(course)
                                }
                            }
                        }.addTo(this)
                }
            selectedCourse?.let {
                // indexOf gives -1 when the course is not in this list; the position stays 0 until
                // a course is set and a build runs.
                selectedCoursePosition = data.indexOf(it)
            }
        }

    fun setSelectedCourseSearchResult(selectedCourse: PublishedCourse) {
        this.selectedCourse = selectedCourse
    }

    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    /**
     * Returns the index stored by the most recent build, not a new lookup.
     */
    fun getSelectedCoursePosition() :Int {
        return selectedCoursePosition
    }
}
