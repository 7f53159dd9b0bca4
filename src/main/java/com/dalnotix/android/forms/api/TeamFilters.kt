package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.room.TeamsData

/**
 * Filters a team by its [teamIds].
 * @param teams the list of teams to filter
 * @param teamIds the list of team ids to filter
 * @return the filtered list of teams
 */
fun filterTeamsByIds(teams: List<TeamsData>, teamIds: List<String>): List<TeamsData> =
    teams.filter { team -> teamIds.contains(team.id) }
