package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.api.PublishedCourse

/** What the course lists ask of their host about the checked courses. */
interface CoursesHelperToCheckListListener {
  fun isDoubleCourseSelected(course: PublishedCourse): Boolean
  fun searchCheckCourse(course: PublishedCourse): Boolean
  fun addToCheckList(course: PublishedCourse)
  fun removeCourseFromCheckList(course: PublishedCourse)
}
