package com.dalnotix.android.axis.learning.ui

/**
 * The toolbar actions that the manage-team screens ask of their host activity.
 */
interface ToolbarManageTeamHelper {
    fun showSaveButton(visible: Boolean)
    fun showUpdateButton(visible: Boolean)
    fun showApplyButton(visible: Boolean)
    fun enableSaveButton(enable: Boolean)
    fun setupTitle(title: String)
}
