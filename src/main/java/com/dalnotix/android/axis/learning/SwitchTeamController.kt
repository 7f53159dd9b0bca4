/*
 * Builds an Epoxy list of a header followed by one selectable row per team, highlighting the row
 * whose team equals selectedTeam. When teams is null, only the header is built. Tapping a row
 * reports that team to the listener, then calls setData with the same list and the tapped team,
 * which rebuilds the rows with the new highlight.
 */
package com.dalnotix.android.axis.learning

import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.SwitchTeamHeaderViewModel_
import com.dalnotix.android.axis.learning.ui.SwitchTeamViewModel_
import com.dalnotix.api.Team

class SwitchTeamController(
    onTeamSelectedListener: OnTeamSelectedListener
) : Typed2EpoxyController<List<Team>, Team>() {

    private val selectTeamInterface: OnTeamSelectedListener = onTeamSelectedListener

    override fun buildModels(teams: List<Team>?, selectedTeam: Team?) {
        add(SwitchTeamHeaderViewModel_().apply {
            id("switchTeamHeaderView")
        })
        teams?.let { allTeams ->
            allTeams.forEach { team ->
                add(SwitchTeamViewModel_().apply {
                    id(team.teamId)
                    teamTitle(team.name)
                    // The highlight is decided by Team equality, so with a null selectedTeam no
                    // row is highlighted.
                    isSelected(team == selectedTeam)
                    // A null activeMembers picks the plural form for 0, but the nullable value
                    // itself is still passed as the format argument.
                    teamCountQuantityRes(
                        R.plurals.team_course_member_count,
                        team.activeMembers ?: 0,
                        team.activeMembers
                    )
                    // Highlight the tapped team and rebuild with it as the selection
                    listener { _ ->
                        selectTeamInterface.teamHighlighted(team)
                        setData(allTeams, team)
                    }
                })
            }
        }
    }

    interface OnTeamSelectedListener {
        fun teamHighlighted(team: Team)
    }
}
