/*
 * A bottom sheet offering three actions on one team member: change role, reset password and
 * remove. The member and team id come from navigation arguments in onCreate, before onCreateView
 * attaches click handlers that read them. Manage and remove clicks do not navigate themselves:
 * they call the activity-scoped view model, which answers through events observed in
 * setupNavigation that dismiss the sheet, open a deletion dialog or open role switching. Reset
 * password navigates directly and is hidden when the view model reports isSSO.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.ManageTeamActionBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnotix.android.axis.learning.utils.DeletionEventHandling
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import com.dalnotix.android.utils.EventObserver

class ManageTeamActionFragment : BottomSheetDialogFragment() {

    private val args: ManageTeamActionFragmentArgs by navArgs()
    private var _binding: ManageTeamActionBinding? = null
    /**
     * Non-null accessor for the view binding; it throws if read before onCreateView assigns
     * _binding.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so this fragment shares the view model instance, and the events it
     * emits, with other fragments of that activity.
     */
    private val manageTeamViewModel by activityViewModels<ManageTeamViewModel>()

    private lateinit var teamMember: DraftTeamMember
    private lateinit var currentTeamId: String

    private fun setupNavigation() {
        manageTeamViewModel.deleteTeamMemberEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                // WithoutAlert closes the sheet, WithAlert opens the cancellable deletion dialog
                // for the member from the arguments, and any other value is ignored.
                when (it) {
                    DeletionEventHandling.WithoutAlert -> {
                        dismiss()
                    }
                    DeletionEventHandling.WithAlert -> {
                        showAlertWithCancelOption(args.currentTeamMember)
                    }
                    else -> {}
                }
            }
        )

        manageTeamViewModel.manageTeamMemberEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                // Opens role switching in MANAGE_ROLE mode for the member stored in onCreate.
                val action = ManageTeamActionFragmentDirections
                    .actionManageTeamActionToSwitchRoleFragment(teamMember, ManageRoleStatus.MANAGE_ROLE)
                findNavController().navigate(action)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copying the arguments here guarantees the lateinit fields are set before the click
        // handlers in onCreateView can read them.
        teamMember = args.currentTeamMember
        currentTeamId = args.currentTeamId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ManageTeamActionBinding.inflate(inflater, container, false)

        // When isSSO is true the reset option is hidden; its listener below is still attached but
        // cannot be tapped while the view is GONE.
        if(manageTeamViewModel.isSSO) {
            binding.resetPassword.visibility = View.GONE
        }

        binding.manage.setOnClickListener {
            manageTeamViewModel.manageTeamMember(teamMember)
        }

        binding.resetPassword.setOnClickListener {
            val action = ManageTeamActionFragmentDirections
                .actionManageTeamActionToResetMemberPasswordDialogFragment(teamMember, currentTeamId)
            findNavController().navigate(action)
        }

        binding.remove.setOnClickListener {
            // Deletion is decided by the view model, which replies through deleteTeamMemberEvent,
            // handled in setupNavigation.
            manageTeamViewModel.maybeDeleteTeamMember(teamMember)
        }

        setupNavigation()
        return binding.root
    }

    /**
     * Takes the member as a parameter; the only caller in this class passes
     * args.currentTeamMember.
     */
    fun showAlertWithCancelOption(teamMember: DraftTeamMember) {
        val action = ManageTeamActionFragmentDirections
            .actionManageTeamActionToUserDeletionDialogFragmentWithCancellation(teamMember)
        findNavController().navigate(action)
    }
}
