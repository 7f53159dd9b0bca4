package com.dalnotix.android.axis.learning.reporting

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.navigation.fragment.findNavController
import com.dalnotix.api.Team
import com.dalnotix.android.axis.learning.reporting.reportingViews.ManageTeamInterface

/**
 * Provides actions for managing team details.
 *
 * @param fragment TeamDetailsFragment to access view model and navigation.
 * @param selectedTeam State holding the selected team details.
 */
class TeamManageActions internal constructor(
    private val fragment: TeamDetailsFragment,
    private val selectedTeam: androidx.compose.runtime.State<Team>
) : ManageTeamInterface {
    override fun manageTeam(launcher: ActivityResultLauncher<Intent>) {
        // The team is read from state at click time, so the intent uses whichever team is selected
        // then.
        launcher.launch(fragment.getManageTeamIntent(selectedTeam.value))
    }

    override fun refreshUserContext() {
        // The refresh goes through the learner view model, not the reporting view model.
        fragment.learnerViewModel.learningUserContextRefresh()
    }

    override fun viewTeam() {
        // The dialog receives the team held in state at click time.
        fragment.findNavController().navigate(
            TeamDetailsFragmentDirections
                .actionReportingTeamDetailsFragmentToShowTeamDialog(selectedTeam.value)
        )
    }
}
