/*
 * Describes search outcomes: empty, no match for a filter text, the unfiltered course list, or a
 * filtered subset.
 */
package com.dalnotix.android.axis.learning

import com.dalnotix.api.PublishedCourse

sealed class CourseSearchState {
    class Empty : CourseSearchState()

    class WithoutResults(val filterText: String) : CourseSearchState()

    class AllCourses(val courses: List<PublishedCourse>) : CourseSearchState()

    class FilteredCourses(val courses: List<PublishedCourse>) : CourseSearchState()
}
