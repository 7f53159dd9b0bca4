/*
 * Lets the user pick a role for the draft team member held in a ManageTeamViewModel that it shares
 * with the hosting ManageTeamActivity. onCreateView applies the status from the navigation
 * arguments to the view model, attaches a RoleAdapter and then observes the view model. A
 * selection event either updates the save button or opens a confirmation dialog when a supervisor
 * or manager change is involved. The save event pops back to manage_team_fragment. Tablets drive
 * the activity's toolbar buttons, while phones use the inline save button. The host must be a
 * ManageTeamActivity, and draftTeamMember must hold a value before the view is created.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.SwitchRoleBinding
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.RoleChangeStatus
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.ScreenLayoutUtils

/**
 * RoleAdapter reports taps through RoleSelectionInterface, which lands in onRoleSelected.
 */
class SwitchRoleFragment : Fragment(), RoleAdapter.RoleSelectionInterface {
    private var _binding: SwitchRoleBinding? = null

    /**
     * Non-null access that throws if called while _binding is null, so it is only usable after
     * onCreateView has assigned it.
     */
    private val binding get() = _binding!!

    /**
     * The view model is scoped to the activity, so this fragment, the host activity and the
     * confirmation dialog all see the same draft state.
     */
    private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
    private lateinit var viewAdapter: RoleAdapter
    /**
     * Starts as true but is overwritten in onCreateView before any observer or listener reads it.
     */
    private var isTablet = true
    val args: SwitchRoleFragmentArgs by navArgs()

    private fun maybeShowSaveButton(change: RoleChangeStatusWithNewRole) {
        // Example: the draft member is already a supervisor and the event's newRole is also
        // supervisor, so roleChanged is false.
        val roleChanged = manageTeamViewModel.draftTeamMember.value!!.role != change.newRole
        // On phones this alone keeps the button visible in select mode, even when the role is
        // unchanged.
        val roleSelected = manageTeamViewModel.roleStatus.value == ManageRoleStatus.SELECT_ROLE
        // Tablets use the activity's toolbar button; phones toggle the inline save button.
        if (isTablet) {
            // Only the manage flow toggles the update button on tablets; the select flow relies on
            // the apply button shown by setupSelectViews.
            if (manageTeamViewModel.roleStatus.value == ManageRoleStatus.MANAGE_ROLE) (activity as ManageTeamActivity).showUpdateButton(
                roleChanged
            )
        } else {
            binding.saveButton.visibility =
                if (roleChanged || roleSelected) View.VISIBLE else View.GONE
        }
    }

    /**
     * Select mode shows an "apply" action instead of "save": the activity's apply button on
     * tablets, or a relabelled inline button plus a new title on phones.
     */
    private fun setupSelectViews() {
        if (isTablet)
            (activity as ManageTeamActivity).showApplyButton(true)
        else {
            binding.saveButton.visibility = View.VISIBLE
            binding.saveButton.text = resources.getString(R.string.apply_role)
            (activity as ManageTeamActivity).setupTitle(resources.getString(R.string.select_role))
        }
    }

    private fun showAlertWithCancelOption(roleChangeStatus: RoleChangeStatusWithNewRole) {

        // The whole selection event travels as the dialog's argument, so the dialog knows which
        // new role to confirm or cancel.
        val action =
            SwitchRoleFragmentDirections.actionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(
                roleChangeStatus
            )
        findNavController().navigate(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SwitchRoleBinding.inflate(inflater, container, false)

        binding.memberName.text =
            "${manageTeamViewModel.draftTeamMember.value!!.firstName} ${manageTeamViewModel.draftTeamMember.value!!.lastName}"

        // This is set before the branches below and before any observer fires, so they all see the
        // real layout type.
        isTablet = ScreenLayoutUtils.isTabletLayout(requireContext())
        if (isTablet) {
            (activity as ManageTeamActivity).showSaveButton(false)
        }

        // This runs before the observers are attached; LiveData then hands the roleStatus observer
        // the latest value once the view lifecycle is active.
        manageTeamViewModel.setRoleStatus(args.manageRoleStatus)

        viewAdapter = RoleAdapter(this)
        binding.switchRoleList.setHasFixedSize(true)
        binding.switchRoleList.adapter = viewAdapter

        manageTeamViewModel.handleRoleSaveEvent.observe(
            viewLifecycleOwner,
            EventObserver<Unit> {
                // With inclusive set to false, manage_team_fragment stays on the stack and becomes
                // the visible screen.
                findNavController()
                    .popBackStack(R.id.manage_team_fragment, false)
            })

        manageTeamViewModel.handleRoleSelectionEvent.observe(
            viewLifecycleOwner,
            EventObserver<RoleChangeStatusWithNewRole> { change ->
                when (change.roleChangeStatus) {
                    // The view model has already resolved the change, so only the save button
                    // state needs updating.
                    RoleChangeStatus.HANDLED -> {
                        maybeShowSaveButton(change)
                    }
                    // Supervisor and manager changes need confirmation first; any other status is
                    // ignored.
                    RoleChangeStatus.CHANGING_SUPERVISOR -> {
                        showAlertWithCancelOption(change)
                    }
                    RoleChangeStatus.CHANGING_MANAGER -> {
                        showAlertWithCancelOption(change)
                    }
                    else -> {

                    }
                }
            }
        )

        manageTeamViewModel.draftRole.observe(viewLifecycleOwner, Observer {
            // This reads draftRole.value rather than the observed argument, and it throws if the
            // value is null.
            viewAdapter.setSelected(manageTeamViewModel.draftRole.value!!)
        })

        manageTeamViewModel.roleStatus.observe(viewLifecycleOwner, Observer { roleStatus ->
            when (roleStatus) {
                ManageRoleStatus.SELECT_ROLE -> setupSelectViews()
                else -> {}
            }
        })

        if (isTablet) {
            (activity as ManageTeamActivity).toolbar.setOnMenuItemClickListener {
                manageTeamViewModel.saveMemberRole()
                true
            }
        } else {
            binding.saveButton.setOnClickListener {
                manageTeamViewModel.saveMemberRole()

            }
        }
        return binding.root
    }

    override fun onRoleSelected(role: Role) {
        // Only the role value is forwarded; the view model's outcome comes back through
        // handleRoleSelectionEvent.
        manageTeamViewModel.maybeStoreRole(role.role)
    }

}
