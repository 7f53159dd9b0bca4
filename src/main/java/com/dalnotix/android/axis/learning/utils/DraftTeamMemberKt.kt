/*
 * Extension functions copy API Team and TeamMember objects field by field into DraftTeam and
 * DraftTeamMember; the list and map variants apply toDraftTeamMember to each element.
 */
@file:JvmName("DraftTeamMemberKt")

package com.dalnotix.android.axis.learning.utils

import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember

fun List<TeamMember>.toDraftMemberList(): List<DraftTeamMember> {
    return this.map { it.toDraftTeamMember() }
}

/**
 * Each key stays unchanged and only the values are converted, so lookups by the original key still
 * work.
 */
fun Map<String,TeamMember>.toDraftMemberMap(): Map<String, DraftTeamMember> {
    return this.mapValues { it.value.toDraftTeamMember() }
}

fun Team.toDraftTeam(): DraftTeam {
    return DraftTeam(
        teamId = this.teamId,
        name = this.name,
        role = this.role,
        activeMembers = this.activeMembers
    )
}
fun TeamMember.toDraftTeamMember(): DraftTeamMember {
    return DraftTeamMember(
        userId = this.userId,
        username = this.username,
        firstName = this.firstName,
        lastName = this.lastName,
        role = this.role,
        active = this.active
    )
}
