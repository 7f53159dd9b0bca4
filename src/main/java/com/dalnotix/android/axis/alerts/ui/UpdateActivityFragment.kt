/*
 * Shows the team or personal activity feed picked by the navigation argument, with a Compose
 * toggle above it that reads and sets the shared view model's update status. Once the view exists,
 * the fragment observes only the display-data and network-state LiveData for that type and feeds
 * the list into ActivityAdapter. Taps on stream updates go back to the view model, which answers
 * with one-shot events; each event handler marks the team update read and then navigates or
 * launches the manage-activity contract. A true result from that contract refetches team
 * notifications. The view binding is only valid between onCreateView and onDestroyView.
 */
package com.dalnotix.android.axis.alerts.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import coaching.toSingleStepData
import app.databinding.UpdateActivityBinding
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.ReadStatus
import com.dalnotix.android.axis.alerts.UpdateScreenItem
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.learning.DisplayUpdatesToggleButtons
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.notices.ui.NoticesHelper
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.Team

/**
 * The fragment displays the type of updates given in its navigation arguments
 */
class UpdateActivityFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment does not keep the view
     * hierarchy after its view is destroyed; the binding getter below throws if it is read outside
     * that window.
     */
    private var _binding: UpdateActivityBinding? = null

    private val args: UpdateActivityFragmentArgs by navArgs()

    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so this view model and its LiveData outlive a recreation of
     * this fragment's view.
     */
    private val model: AlertsViewModel by activityViewModels()

    /**
     * Assigned from the navigation arguments in onViewCreated; refreshActivities reads it, so it
     * must not run before onViewCreated.
     */
    private lateinit var notificationType: NotificationType

    /**
     * Registered in a field initializer, which runs before the fragment is created as the result
     * API requires; only a result of true triggers a team refetch, and false or null is ignored.
     */
    private val manageActivityFromTeamUpdate = registerForActivityResult(ManageActivityFromUpdate()) {
            result ->
        if (result == true) model.fetchAllTeamNotification()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = UpdateActivityBinding.inflate(inflater, container, false)
        // Passes true on a fresh creation and false when the fragment is rebuilt from saved state.
        model.canUpdateToggleState(savedInstanceState == null)
        binding.toggleComposeView.apply {
            // Ties the composition to the view tree's lifecycle rather than the fragment's, so it
            // is disposed together with the view in onDestroyView.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // Shows PENDING until the LiveData first emits; a toggle tap calls
                // setUpdateStatus, and the new value returns through this same state.
                val updateStatus by model.updateStatus
                    .observeAsState(initial = ReadStatus.PENDING)
                DisplayUpdatesToggleButtons(
                    selectedType = updateStatus,
                    onToggleStateChange = model::setUpdateStatus
                )
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Get which type of notifications we are displaying
        notificationType = args.notificationType

        //Set Toolbar title accordingly
        val toolBarTitle = when (notificationType) {
            NotificationType.TEAM -> getString(R.string.team_activity)
            NotificationType.SELF -> getString(R.string.your_activity)
            else -> ""
        }
        (activity as NoticesHelper?)?.updateToolBar(
            resources.getDrawable(R.drawable.ic_arrow_back_black, activity?.theme),
            toolBarTitle
        )

        val clickListener = UpdateScreenItemClickListener { item, notificationType ->
            onUpdateScreenItemClicked(item, notificationType)
        }
        // The listener's notificationType parameter is whatever the adapter passes back and
        // shadows the field of the same name.
        val adapter = ActivityAdapter(clickListener, notificationType, model)
        // Types other than TEAM and SELF register no observers, so the list is never filled for
        // them.
        when (notificationType) {
            NotificationType.TEAM -> {
                model.teamNotificationsDisplayData.observe(viewLifecycleOwner) { updatesDisplayData ->
                    binding.activityListProgress.isVisible = false
                    // Any emission ends the initial load, so the progress bar is hidden before the
                    // list or empty message is shown.
                    showListOrEmptyView(adapter, updatesDisplayData.notificationList)
                }
                model.teamNotificationsNetworkState.observe(viewLifecycleOwner) { networkState ->
                    handleNetworkResponse(networkState!!)
                }
            }

            NotificationType.SELF -> {
                model.myNotificationsDisplayData.observe(viewLifecycleOwner) { updatesDisplayData ->
                    binding.activityListProgress.isVisible = false
                    showListOrEmptyView(adapter, updatesDisplayData.notificationList)
                }
                model.selfNotificationsNetworkState.observe(viewLifecycleOwner) { networkState ->
                    handleNetworkResponse(networkState!!)
                }
            }

            else -> {}
        }
        handleItemRequestState()
        binding.alertsListRecycler.adapter = adapter
        binding.refreshLayout.setOnRefreshListener {
            // When offline, the spinner is simply stopped and nothing is fetched.
            if (model.internetConnection.value!!) {
                refreshActivities()
                // The refresh layout shows its own spinner, so the list progress bar is hidden
                // while the refetch runs.
                binding.activityListProgress.isVisible = false
            } else {
                binding.refreshLayout.isRefreshing = false
            }
        }
        handleTeamUpdateSelection()
    }

    private fun displayManageTeam(team: com.dalnotix.api.Team) {
        // Wraps the team as a DraftTeam with a fixed "manager" role together with
        // ManageTeamStatus.MANAGE, and passes that bundle as the navigation action's single
        // argument.
        val bundle = bundleOf(
            Pair(
                "currentTeam",
                DraftTeam(
                    teamId = team.teamId,
                    name = team.name,
                    role = "manager",
                    activeMembers = team.activeMembers
                )
            ),
            Pair("manageTeamStatus", ManageTeamStatus.MANAGE)
        )
        val directions =
            UpdateActivityFragmentDirections.actionUpdateActivityFragmentToManageTeamActivity(
                bundle
            )
        findNavController().navigate(directions)
    }

    /**
     * Updates the UI depending on the state of the itemRequestNetworkState
     */
    private fun handleItemRequestState() {
        model.itemRequestNetworkState.observe(viewLifecycleOwner) { networkState ->
            when (networkState.status) {
                // Only RUNNING and FAILED change the UI; other statuses leave the progress bar as
                // it is.
                Status.RUNNING -> binding.activityListProgress.isVisible = true
                Status.FAILED -> {
                    binding.activityListProgress.isVisible = false
                    Toast.makeText(context, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
                }
                else -> Unit
            }
        }
    }

    /**
     * Updates the UI depending on the data request Network State
     * - Hides the refresh loader if network state is loaded or failed
     * - Shows the activities list if the networkState is loaded or failed
     * - Hides the progress bar if the network state is failed
     */
    private fun handleNetworkResponse(networkState: NetworkState) {
        when (networkState) {
            NetworkState.LOADED -> {
                binding.refreshLayout.isRefreshing = false
                binding.alertsListRecycler.isVisible = true
            }
            // This branch matches when networkState equals an error state built from its own msg,
            // so it depends on NetworkState's equality; any other state falls through and nothing
            // changes.
            NetworkState.error(networkState.msg) -> {
                binding.refreshLayout.isRefreshing = false
                binding.alertsListRecycler.isVisible = true
                binding.activityListProgress.isVisible = false
            }
        }
    }

    /**
     * Observes events triggered when a team or course is clicked
     * A team opens its manage team page or team dialog, a course opens its reporting details
     * - single course and sign-off events from an update item launch the manage activity
     */
    private fun handleTeamUpdateSelection() {
        // Each handler marks the team update read before it navigates or launches.
        model.showTeamEvent.observe(viewLifecycleOwner, EventObserver { item ->
            model.markTeamUpdateRead()
            //If the user is this team's manager and is allowed to make
            //changes, then navigate to the manage team activity.
            if (item.role == Role.MANAGER.role && !item.onlyHabitatModifiable) {
                // Only a team whose role matches Role.MANAGER and that is not limited to habitat
                // changes opens the manage screen. For example, a manager with
                // onlyHabitatModifiable true gets the read-only team dialog instead.
                displayManageTeam(item)
            } else {
                val action =
                    UpdateActivityFragmentDirections.actionUpdateActivityFragmentToShowTeamDialogFragment(
                        item
                    )
                findNavController().navigate(action)
            }
        })
        model.showTeamCourseEvent.observe(viewLifecycleOwner, EventObserver { item ->
            model.markTeamUpdateRead()
            val action =
                UpdateActivityFragmentDirections.actionUpdateActivityFragmentToReportingCourseDetailsFragment(
                    item
                )
            findNavController().navigate(action)
        })
        model.showSingleTeamCourseEvent.observe(viewLifecycleOwner, EventObserver { item ->
            model.markTeamUpdateRead()
            // The single-course and sign-off events use the same contract, so either one can
            // trigger the team refetch in the result callback.
            manageActivityFromTeamUpdate.launch(item)
        })
        model.showSignOffFromUpdateEvent.observe(viewLifecycleOwner, EventObserver { item ->
            model.markTeamUpdateRead()
            manageActivityFromTeamUpdate.launch(item)
        })
    }

    /**
     * Opens the manager activity for the approval's course and sign-off step
     */
    private fun onApprovalClicked(item: CoachingApprovalsStepsData) {
        // Needs at least one step whose assignedCourseId is set: first() throws on an empty list,
        // and !! throws when the id is null.
        val assignedCourseId =
            item.stepsData.first().assignedCourseId!!
        val reportingCourseData = ReportingCourseData(assignedCourseId, null)
        val intent = Intent(context, ManagerActivity::class.java).apply {
            putExtra("REPORTING_COURSE_DATA", reportingCourseData)
            // The sign-off step extra is only added when the approval converts to single-step
            // data.
            item.toSingleStepData()?.let { data ->
                putExtra("COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA", data)
            }
        }
        // Started through the host activity with MANAGER_DETAIL_ACTIVITY_CODE, so the result goes
        // to that activity and not to this fragment's contract callback. It also needs the
        // fragment to be attached to an Activity context.
        ActivityCompat.startActivityForResult(
            context as Activity,
            intent,
            ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE,
            null
        )
    }

    /**
     * Performs actions based on the type of the clicked item
     */
    private fun onUpdateScreenItemClicked(
        item: UpdateScreenItem,
        notificationType: NotificationType
    ) {
        when (item) {
            is UpdateScreenItem.StreamUpdate -> {
                // The update's own payload is passed on with the type, and the view model decides
                // which event, if any, follows.
                model.onActivityClicked(item.update.update, notificationType)
            }

            is UpdateScreenItem.CoachingApproval -> onApprovalClicked(item.coachingApproval)
        }
    }

    /**
     * Fetches the notifications of the displayed type again
     */
    private fun refreshActivities() {
        // Matches the LiveData observed in onViewCreated, so refreshed data arrives through the
        // same observers.
        when (notificationType) {
            NotificationType.TEAM -> model.fetchAllTeamNotification()
            NotificationType.SELF -> model.fetchAllMyNotification()
            else -> {}
        }
    }

    /**
     * Used to show the list of items supplied or the empty updates message if there are none
     */
    private fun showListOrEmptyView(
        adapter: ActivityAdapter,
        pagingData: List<UpdateScreenItem>,
    ) {
        // Each emission first clears the adapter with null and then submits the full new list.
        adapter.submitAlertList(null)
        adapter.submitAlertList(pagingData)
        // An empty list swaps the recycler for the empty-updates message, and a non-empty list
        // reverses that swap.
        if (pagingData.isEmpty()) {
            binding.alertsListRecycler.isVisible = false
            binding.emptyUpdatesMessage.isVisible = true
        } else {
            binding.alertsListRecycler.isVisible = true
            binding.emptyUpdatesMessage.isVisible = false
        }
    }
}
