/*
 * The my-courses section is either Disabled, or Enabled with the course list to show.
 */
package com.dalnotix.android.home

import com.dalnotix.android.home.firestoreDatabase.HomeCourse

sealed class MyCoursesSectionState {
    object Disabled : MyCoursesSectionState()
    class Enabled(val courseList: List<HomeCourse>) : MyCoursesSectionState()
}
