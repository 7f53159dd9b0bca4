/*
 * Callbacks for team field reports: opening search or sort settings, applying a sort option, and
 * tracking whether the sort menu is visible.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.FieldReportSortOption

interface CourseTeamsFieldReportingInterface {
    fun showTeamSearch()
    fun showTeamSortSettings()
    fun onFieldReportTeamSortOptionSelected(fieldReportSortOption: FieldReportSortOption)
    fun onTeamSortMenuStateUpdate(isShowing: Boolean)
}
