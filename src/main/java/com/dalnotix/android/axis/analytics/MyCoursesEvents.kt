/*
 * Lists my courses screen actions: segment changes, scrolling either course list, and selecting a
 * course.
 */
package com.dalnotix.android.axis.analytics

enum class MyCoursesEvents(override val lookupKey: String) : LookUpKeyInterface {

    SCREEN_NAME("ScreenName"),
    MY_COURSES_SEGMENT_CHANGED("MyCoursesSegmentChanged"),
    SCROLL_IN_PROGRESS_COURSES("ScrollInProgressCourses"),
    SCROLL_NOT_STARTED_COURSES("ScrollNotStartedCourses"),
    SELECT_COURSE("SelectCourse");


}
