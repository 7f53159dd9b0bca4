package com.dalnotix.android.axis.learning.reporting.reportingViews

import b.g

interface ManageTeamInterface {
    fun viewTeam()
    fun manageTeam(launcher: g)
    fun refreshUserContext()
}
