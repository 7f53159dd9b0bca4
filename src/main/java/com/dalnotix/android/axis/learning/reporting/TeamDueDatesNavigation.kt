package com.dalnotix.android.axis.learning.reporting

import androidx.navigation.fragment.findNavController
import com.dalnotix.android.axis.learning.TeamDetails

/**
 * Handles navigation to the team due dates screen.
 *
 * @param fragment TeamDetailsFragment to access navigation.
 */
internal class TeamDueDatesNavigation(
    private val fragment: TeamDetailsFragment
) : (TeamDetails) -> Unit {
    /**
     * The team is passed as the navigation argument of the due dates destination. Nothing is
     * checked before navigating.
     */
    override fun invoke(team: TeamDetails) {
        val action = TeamDetailsFragmentDirections
            .actionTeamDetailsToTeamDueDatesFragment(team)
        fragment.findNavController().navigate(action)
    }
}
