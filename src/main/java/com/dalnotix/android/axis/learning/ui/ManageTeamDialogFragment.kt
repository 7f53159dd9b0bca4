/*
 * Shows a title-less dialog for one team that offers switching to another team and either viewing
 * or managing the current team. Navigation arguments supply the current team and the full team
 * list. onViewCreated copies them into fields, then decides which buttons are visible and what the
 * manage option does. Each choice opens SwitchTeamFragment over the activity content, launches
 * ManageTeamActivity for a result, or navigates to the show-team dialog; the first two also
 * dismiss this dialog. Button clicks log a team-courses analytics event through the application
 * object.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.DialogTeamActionBinding
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.toDraftTeam
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.api.Team

class ManageTeamDialogFragment : AppCompatDialogFragment() {

    /**
     * Holds the view binding created in onCreateView; binding below unwraps it with !!, so reading
     * it before inflation throws a NullPointerException.
     */
    private var _binding: DialogTeamActionBinding? = null
    /**
     * Assigned from the arguments in onViewCreated; maybeShowViewTeamOption and the manage click
     * handlers read it, so it must be set before they run.
     */
    private lateinit var team: Team
    private lateinit var teams: List<Team>
    private val binding: DialogTeamActionBinding
        get() = _binding!!

    private val args: ManageTeamDialogFragmentArgs by navArgs()


    /**
     * Hides the switch option unless there is more than one team, then picks the matching manage
     * control. For example, one team hides switchTeamButton and its divider, while three teams
     * show both.
     */
    private fun maybeShowSwitchTeamOption() {
        val showSwitchButton: Boolean = teams.isNotEmpty() && teams.size > 1
        binding.switchTeamButton.visibility = if (showSwitchButton) View.VISIBLE else View.GONE
        binding.learningContentsDivider.visibility = if (showSwitchButton) View.VISIBLE else View.GONE
        styleManageOptionAsButton(showSwitchButton)
    }

    /**
     * Supervisors, or teams flagged onlyHabitatModifiable, get both manage controls relabelled as
     * view team and routed to showTeam; everyone else gets manageTeam. In both cases only the
     * button variant logs analytics, not the inline action.
     */
    private fun maybeShowViewTeamOption() {

        if (team.role == Role.SUPERVISOR.role ||
            team.onlyHabitatModifiable
        ) {
            binding.manageTeamButton.text = requireContext().resources.getString(R.string.view_team)
            binding.manageTeamAction.text = requireContext().resources.getString(R.string.view_team)

            binding.manageTeamButton.setOnClickListener {
                showTeam()
                //Analytics event for view team
                val applicationContext = requireContext().applicationContext as DalnotixApplication?
                applicationContext?.logAnalyticsEvent(
                    EventTypes.TEAM_COURSES_EVENT,
                    TeamCoursesEvents.VIEW_TEAM_BUTTON.lookupKey
                )
            }
            binding.manageTeamAction.setOnClickListener {
                showTeam()
            }
        } else {
            binding.manageTeamButton.setOnClickListener {
                manageTeam(team)
                //Analytics event for manage team
                val applicationContext = requireContext().applicationContext as DalnotixApplication?
                applicationContext?.logAnalyticsEvent(
                    EventTypes.TEAM_COURSES_EVENT,
                    TeamCoursesEvents.MANAGE_TEAM_BUTTON.lookupKey
                )
            }
            binding.manageTeamAction.setOnClickListener {
                manageTeam(team)
            }
        }
    }

    /**
     * Keeps exactly one of the two manage controls visible: the separate button when the switch
     * option is shown, the inline action otherwise. That is why both get the same click handling
     * in maybeShowViewTeamOption.
     */
    private fun styleManageOptionAsButton(showSwitchButton: Boolean) {
        if (showSwitchButton) {
            binding.manageTeamAction.visibility = View.GONE
            binding.manageTeamButton.visibility = View.VISIBLE
        } else {
            binding.manageTeamAction.visibility = View.VISIBLE
            binding.manageTeamButton.visibility = View.GONE
        }
    }

    /**
     * Pushes SwitchTeamFragment over android.R.id.content with a back-stack entry so Back returns
     * to the previous screen, then closes this dialog. If requireActivity throws
     * IllegalStateException because the fragment is detached, nothing is added or dismissed.
     */
    fun switchTeam(teams: List<Team>) {

        try {
            val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
            val switchTeamFragment = SwitchTeamFragment.newInstance(teams)

            fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(android.R.id.content, switchTeamFragment)
                .addToBackStack(null)
                .commit()
            dismiss()
        } catch (e: IllegalStateException) {

        }
    }

    /**
     * Starts ManageTeamActivity with the team converted by toDraftTeam and the MANAGE status, so
     * its result reaches the hosting activity under MANAGE_TEAM_ACTIVITY_CODE. The context must be
     * an Activity; otherwise the cast throws ClassCastException, which the IllegalStateException
     * handler does not catch.
     */
    fun manageTeam(team: Team) {
        try {
            val intent = Intent(context, ManageTeamActivity::class.java)
            intent.putExtra("currentTeam", team.toDraftTeam())
            val manageTeamStatus = ManageTeamStatus.MANAGE
            intent.putExtra("manageTeamStatus", manageTeamStatus as Parcelable)
            ActivityCompat.startActivityForResult(
                context as Activity,
                intent,
                ManageTeamActivity.MANAGE_TEAM_ACTIVITY_CODE,
                null
            )
            dismiss()
        } catch (e: IllegalStateException) {

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the dialog's title area, so only the inflated content is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogTeamActionBinding.inflate(inflater, container, false)

        val contentView = binding.root
        // The dialog window is resized only once its content has been laid out: immediately if
        // that has already happened, otherwise after the first layout pass. Tablets get a fixed
        // width with a rounded background; other devices use the full width.
        if (ViewCompat.isLaidOut(contentView) && !contentView.isLayoutRequested) {
            // The view has already been laid out
            val window = dialog!!.window
            if (ScreenLayoutUtils.isTabletLayout(contentView.context)) {
                // On tablets we constraint the dialog to a fixed width
                val width = resources.getDimension(R.dimen.dialog_team_action_width).toInt()
                window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                window?.setBackgroundDrawableResource(R.drawable.dialog_team_action_rounded)
            } else {
                // On smaller devices the dialog fills the width and wraps its content height
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        } else {
            // Wait until after the first layout occurs and then set layout params
            contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself first, so the window is sized once rather than on every later
                    // layout change.
                    v.removeOnLayoutChangeListener(this)
                    val window = dialog!!.window
                    if (ScreenLayoutUtils.isTabletLayout(v.context)) {
                        // On tablets we constraint the dialog to a fixed width
                        val width = resources.getDimension(R.dimen.dialog_team_action_width).toInt()
                        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                        window?.setBackgroundDrawableResource(R.drawable.dialog_team_action_rounded)
                    } else {
                        // On smaller devices the dialog fills the width and wraps its content height
                        window?.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                }
            })
        }


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // teams must be assigned before maybeShowSwitchTeamOption reads it.
        teams = args.teamsList.toList()
        maybeShowSwitchTeamOption()
        binding.switchTeamButton.setOnClickListener {
            switchTeam(teams)
            //Analytics event for switch team
            val applicationContext = requireContext().applicationContext as DalnotixApplication?
            applicationContext?.logAnalyticsEvent(
                EventTypes.TEAM_COURSES_EVENT,
                TeamCoursesEvents.SWITCH_TEAM_BUTTON.lookupKey
            )
        }
        // team must be assigned before maybeShowViewTeamOption, which reads it. The plural form is
        // chosen by activeMembers, with null treated as 0; for example, 3 members selects the
        // quantity-3 form formatted with 3.
        team = args.currentTeam
        binding.teamName.text = team.name
        binding.teamMemberCount.text = context?.resources?.getQuantityString(R.plurals.team_course_member_count, team.activeMembers ?: 0, team.activeMembers)
            ?: ""
        maybeShowViewTeamOption()
    }

    /**
     * Navigates to the show-team dialog with the current team from the arguments, the same value
     * stored in team. Unlike the other actions, it does not call dismiss itself.
     */
    fun showTeam() {

        val action =
            ManageTeamDialogFragmentDirections.actionManageTeamDialogFragmentToShowTeamDialogFragment(
                args.currentTeam
            )
        findNavController().navigate(action)
    }

    companion object {
        const val TEAM_DIALOG_REQUEST_CODE = 20194
    }

}
