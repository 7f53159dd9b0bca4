package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.dalnotix.android.axis.learning.MyCoursesFilterState
import com.dalnotix.api.CourseAssignment

/**
 * An interface to provide common MyCourses data inside of- or consumed by- classes using ascociated
 * view models.
 */

interface MyCoursesViewModelContract  {
    /**
     * Mutable so consumers can push a new filter state.
     */
    val coursesFilterState: MutableLiveData<MyCoursesFilterState>
    val inProgressActiveCourses: LiveData<List<CourseAssignment>>
    /**
     * Unstarted and older completed courses are paged, while the in-progress and latest completed
     * lists are held whole.
     */
    val unstartedActiveCourses: LiveData<PagedList<CourseAssignment>>
    val latestCompletedCourses: LiveData<List<CourseAssignment>>
    val olderCompletedCourses: LiveData<PagedList<CourseAssignment>>
    val remainingActiveCourseCount: LiveData<Int>
}
