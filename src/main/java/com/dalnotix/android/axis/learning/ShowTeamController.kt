package com.dalnotix.android.axis.learning

import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountViewModel_
import com.dalnotix.android.axis.learning.ui.TeamMemberHeaderViewModel_
import com.dalnotix.android.axis.learning.ui.TeamMemberViewModel_
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import java.util.Locale

/**
 * EpoxyController that displays list of team members in a display-only, non-interactive forum.
 */
class ShowTeamController : Typed2EpoxyController<Team, Map<Role, List<TeamMember>>>() {


    /**
     * @param member the team member whose name is to be returned
     * @return trimmed full name of the team member with just 1 whitespace
     */
    private fun getFullName(member: TeamMember) = "${member.firstName} ${member.lastName}".trim()


    /**
     * The team header is always added first, with an empty title when team is null. A null member
     * map yields only that header.
     */
    override fun buildModels(
        team: Team?,
        teamMembers: Map<Role, List<TeamMember>>?
    ) {
        add(
            TeamMemberHeaderViewModel_()
                .id("teamName")
                .title(team?.name ?: "")
        )

        teamMembers?.forEach { roleWithMembers ->
            // Display team member role as a heading.
            add(
                RoleHeaderWithCountViewModel_()
                    .id("group-${roleWithMembers.key.role}")
                    .roleText(roleWithMembers.key.role)
                    .roleCount(String.format(Locale.getDefault(), "%d", roleWithMembers.value.size))
            )

            roleWithMembers.value.forEachIndexed { index, member ->
                add(
                    TeamMemberViewModel_()
                        .id("member-${member.teamMembershipId}")
                        .teamMemberName(getFullName(member))
                        .userName(member.username)
                        .showDividers(roleWithMembers.value.size - 1 != index)
                )
            }
        }
    }
}
