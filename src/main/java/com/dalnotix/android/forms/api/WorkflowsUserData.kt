/*
 * Pairs a string key with a list of TeamsData from the room package.
 */
package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.room.TeamsData

data class WorkflowsUserData(val key: String, val teamsData: List<TeamsData>)
