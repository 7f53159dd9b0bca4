/*
 * Shows the members of one team passed in through navigation arguments, with a banner when the
 * device is offline. onCreateView inflates the binding and wires the toolbar back button.
 * onViewCreated then hands the argument team to setUpWithTeam. That method asks the
 * activity-scoped LearningViewModel to load the team's members and passes each grouped list the
 * model publishes, with the team, to ShowTeamController. A connectivity LiveData shows or hides
 * the banner and asks for the members again whenever the device is online.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.ShowTeamBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ShowTeamController
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.api.Team

class ShowTeamFragment : Fragment() {

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance and the
     * data it loads.
     */
    private val learningViewModel: LearningViewModel by activityViewModels()
    private lateinit var team: Team
    private lateinit var controller: ShowTeamController

    private var _binding: ShowTeamBinding? = null
    /**
     * Valid only after onCreateView sets _binding; reading it while _binding is null throws.
     */
    private val binding get() = _binding!!

    private val args: ShowTeamFragmentArgs by navArgs()

    private fun setUpWithTeam(team: Team) {
        this.team = team
        controller = ShowTeamController()
        learningViewModel.teamMembersList(this.team.teamId)
        binding.recyclerTeam.setController(controller)

        learningViewModel.groupedTeamMemberList.observe(viewLifecycleOwner) {
            controller.setData(this.team, it)
        }

        binding.noInternet.offlineText.text = resources.getString(R.string.device_is_offline)
        // A true value also reloads the members, so a list that could not load while offline is
        // requested again once the connection returns.
        learningViewModel.internetConnection.observe(viewLifecycleOwner) {
            if (it == true) {
                binding.noInternet.root.visibility = View.GONE
                learningViewModel.teamMembersList(teamId = this.team.teamId)
            } else {
                binding.noInternet.root.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ShowTeamBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpWithTeam(args.currentTeam)
    }

}
