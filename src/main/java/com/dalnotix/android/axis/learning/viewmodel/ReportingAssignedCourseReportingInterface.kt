/*
 * Declares the callbacks for the sort and filter menus of the assigned-course report. Every member
 * has an empty default body, so an implementer overrides only the callbacks it needs.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption

interface ReportingAssignedCourseReportingInterface {
    fun showSortSettings() {}
    fun onAssignedCourseSortOptionSelected(selected: FieldReportSortOption) {}
    fun onAssignedCourseSortMenuStateUpdate(expanded: Boolean) {}
    fun onAssignedCourseFilterMenuStateUpdate(expanded: Boolean) {}
    fun onAssignedCourseFilterOptionSelected(selected: FieldReportCourseTypeFilter) {}
    fun showFilterSettings() {}
}
