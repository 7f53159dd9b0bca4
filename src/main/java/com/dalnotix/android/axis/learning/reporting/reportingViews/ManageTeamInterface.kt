/*
 * Declares team actions a host supplies: viewing, managing through an activity result launcher,
 * and refreshing user context.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

interface ManageTeamInterface {
    fun viewTeam()
    fun manageTeam(launcher: ActivityResultLauncher<Intent>)
    fun refreshUserContext()
}
