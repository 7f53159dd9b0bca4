/*
 * Shows a dialog that lists the teams passed in its arguments and lets the user pick one and save
 * it. The team picked but not yet saved lives in the activity-scoped
 * SwitchTeamViewModel.pendingTeamSelection, where null means nothing is picked. The save control
 * is a toolbar menu item on tablet layouts and a button otherwise. It is shown only while a team
 * is pending and is usable only while LearningViewModel reports a connection. Saving passes the
 * pending id to the host through OnTeamSwitchedListener, then clears the pending value and
 * dismisses the dialog.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.activityViewModels
import app.databinding.SwitchTeamBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.SwitchTeamController
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.SwitchTeamViewModel
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.api.Team

class SwitchTeamFragment : AppCompatDialogFragment() {

    /**
     * The host context must implement this, because saving casts view.context to it and throws
     * ClassCastException otherwise.
     */
    interface OnTeamSwitchedListener {
        fun teamSelected(teamId: String)
    }

    /**
     * Scoped to the activity, so the pending selection is shared with the activity and with the
     * list controller's callers, not owned by this dialog.
     */
    private val switchTeamViewModel: SwitchTeamViewModel by activityViewModels()
    private val learningViewModel: LearningViewModel by activityViewModels()

    private var _binding: SwitchTeamBinding? = null
    /**
     * Valid only between onCreateView and view destruction; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    /**
     * Set only when the arguments carry a team list.
     */
    private lateinit var teams: List<Team>
    private lateinit var controller: SwitchTeamController

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the dialog's title bar; the layout's own toolbar serves as the header.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SwitchTeamBinding.inflate(inflater, container, false)

        binding.switchTeamToolbar.setNavigationOnClickListener {
            // Backing out discards the pending pick, so the dialog opens with nothing selected
            // next time.
            switchTeamViewModel.pendingTeamSelection.postValue(null)
            dismiss()
        }

        val tabletLayout = ScreenLayoutUtils.isTabletLayout(requireContext())

        binding.noInternetSwitch.offlineText.text = resources.getString(R.string.device_is_offline)

        // A null connection value is treated the same as offline.
        learningViewModel.internetConnection.observe(viewLifecycleOwner) { connected ->
            if (connected == true) {
                binding.noInternetSwitch.root.visibility = View.GONE
                if (tabletLayout) {
                    binding.switchTeamToolbar.menu.findItem(R.id.menu_item_save).isEnabled = true
                } else {
                    binding.saveButton.isClickable = true
                    binding.saveButton.alpha = 1f
                }
            } else {
                binding.noInternetSwitch.root.visibility = View.VISIBLE
                if (tabletLayout) {
                    binding.switchTeamToolbar.menu.findItem(R.id.menu_item_save).isEnabled = false
                } else {
                    binding.saveButton.isClickable = false
                    // Offline phone layout dims the button to 30% and makes it unclickable, but
                    // leaves it visible.
                    binding.saveButton.alpha = 0.3f
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the list argument, none of the setup runs: no menu, no controller and no save
        // handler.
        arguments?.getParcelableArrayList<Team>(SWITCH_TEAMS_LIST)?.let {
            binding.switchTeamToolbar.inflateMenu(R.menu.team_detail_toolbar)
            teams = it
            val tabletLayout = ScreenLayoutUtils.isTabletLayout(requireContext())
            // Picks the team whose id equals the pending value to highlight. For example, pending
            // "t2" marks team t2, while a null or unmatched value gives null and nothing is
            // marked.
            val currentTeam = try {
                teams.first { team ->
                    team.teamId == switchTeamViewModel.pendingTeamSelection.value
                }
            } catch (e: NoSuchElementException) {
                null
            }
            controller =
                SwitchTeamController(requireActivity() as SwitchTeamController.OnTeamSelectedListener).apply {
                    setData(teams, currentTeam)
                }
            binding.teamsRecycler.setController(controller)

            // Controls only whether the save control is visible; whether it is enabled is set by
            // the connection observer.
            switchTeamViewModel.pendingTeamSelection.observe(viewLifecycleOwner) { teamSelection ->
                if (tabletLayout) {
                    binding.switchTeamToolbar.menu.findItem(R.id.menu_item_save).isVisible =
                        teamSelection != null
                } else {
                    binding.saveButton.visibility =
                        if (teamSelection == null) View.GONE
                        else View.VISIBLE
                }
            }

            if (tabletLayout) {
                // Any menu item click runs the save path; returning true marks the click as
                // handled.
                binding.switchTeamToolbar.setOnMenuItemClickListener {
                    val selectedTeamId = switchTeamViewModel.pendingTeamSelection.value
                    // The host is notified only when a team is pending, but the selection is
                    // cleared and the dialog dismissed either way.
                    if (selectedTeamId != null) {
                        (view.context as OnTeamSwitchedListener)
                            .teamSelected(selectedTeamId)
                    }
                    switchTeamViewModel.pendingTeamSelection.postValue(null)
                    dismiss()
                    true
                }
            } else {
                binding.saveButton.setOnClickListener {
                    val selectedTeamId = switchTeamViewModel.pendingTeamSelection.value
                    if (selectedTeamId != null) {
                        (view.context as OnTeamSwitchedListener)
                            .teamSelected(selectedTeamId)
                    }
                    switchTeamViewModel.pendingTeamSelection.postValue(null)
                    dismiss()
                }
            }
        }
    }

    companion object {
        const val SWITCH_TEAMS_LIST = "SWITCH_TEAMS_LIST"
        /**
         * Copies the list into an ArrayList because the bundle stores Parcelable lists only as
         * ArrayList.
         */
        fun newInstance(teams: List<Team>) = SwitchTeamFragment().apply {
            arguments = Bundle(1).apply {
                putParcelableArrayList(SWITCH_TEAMS_LIST, ArrayList(teams))
            }
        }
    }
}
