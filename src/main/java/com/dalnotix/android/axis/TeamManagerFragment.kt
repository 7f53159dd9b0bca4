/*
 * Shows a manager's team courses in three tabs (active, completed and approvals), each list inside
 * its own swipe-to-refresh container, using three view models shared with the host activity. A tab
 * click never switches the UI directly: it stores a filter type in LearningViewModel, and the
 * observer of that stored value applies it through setFilterState. The binding and the refresh
 * observers are set up in onCreateView. The two paging controllers and every other observer are
 * set up in onViewCreated. onDestroyView clears the controllers and the binding, so all controller
 * calls are null-safe.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents
import com.dalnotix.android.axis.learning.CreateTeamStatus
import com.dalnotix.android.axis.learning.CreateTeamsState
import com.dalnotix.android.axis.learning.CriticalAlertClickListener
import com.dalnotix.android.axis.learning.CriticalAlertsAdapter
import com.dalnotix.android.axis.learning.DisplayToggle
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.ui.ActiveTeamCoursesController
import com.dalnotix.android.axis.learning.ui.CompletedTeamCoursesController
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.ui.TeamCreatedCelebrationFragment
import com.dalnotix.android.axis.learning.utils.CelebrationAlertType
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.viewmodel.TeamCoursesViewModel
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.Team
import coaching.toSingleStepData
import app.databinding.FragmentTeamManagerBinding
import grid.GridSpan
import kotlin.math.roundToInt

class TeamManagerFragment : Fragment() {
    private var _binding: FragmentTeamManagerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!
    /**
     * Both controllers are built in onViewCreated and set back to null in onDestroyView, so every
     * use goes through a safe call and does nothing once the view is gone.
     */
    private var pagingControllerActive: ActiveTeamCoursesController? = null
    private var pagingControllerCompleted: CompletedTeamCoursesController? = null
    /**
     * Activity-scoped, so these view models outlive this fragment's view and keep state such as
     * the stored filter and team id across view recreation.
     */
    private val teamCoursesViewModel by activityViewModels<TeamCoursesViewModel>()
    internal val learningViewModel by activityViewModels<LearningViewModel>()
    private val alertViewModel by activityViewModels<AlertsViewModel>()

    /**
     * Keeps the offline banner and both controllers in step with connectivity, and asks each
     * controller to rebuild so its models reflect the new value.
     */
    private fun checkConnection() {
        learningViewModel.internetConnection.observe(viewLifecycleOwner) {
            if (it) {
                binding.deviceOfflineBanner.root.visibility = View.GONE
            } else {
                binding.deviceOfflineBanner.root.visibility = View.VISIBLE
            }
            pagingControllerActive?.setDeviceConnectivity(it)
            pagingControllerActive?.requestModelBuild()
            pagingControllerCompleted?.setDeviceConnectivity(it)
            pagingControllerCompleted?.requestModelBuild()

        }
    }

    /**
     * Converts the stored filter type back into a state. Any value other than the Completed or
     * Approvals type, including null, falls back to Active. For example, a stored Approvals type
     * activates the approvals toggle and shows only the approvals list.
     */
    private fun getCourseFilterState() = with(learningViewModel) {
        learningViewModel.storeTeamManagerFilterState.observe(viewLifecycleOwner) {
            // A fresh instance is created only to read its type, so the comparison is by type
            // value and not by identity.
            if (it == TeamManagerFilterState.Completed().type) {
                setFilterState(TeamManagerFilterState.Completed())
            } else if (it == TeamManagerFilterState.Approvals().type) {
                setFilterState(TeamManagerFilterState.Approvals())
            } else {
                setFilterState(TeamManagerFilterState.Active())
            }

            // The event is logged with the raw stored value, and only while the toggle bar is
            // visible. Because LiveData delivers its current value on observe, this also runs once
            // when the view is created.
            if (binding.teamsToggle.root.isVisible) {
                val app = requireContext().applicationContext as DalnotixApplication?
                app?.logAnalyticsEvent(
                    EventTypes.TEAM_COURSES_EVENT,
                    TeamCoursesEvents.TEAM_COURSES_SEGMENT_CHANGED.lookupKey,
                    it
                )
            }
        }
    }

    /**
     * Same mapping as the filter state: anything other than the Enabled type, including null, is
     * treated as Disabled.
     */
    private fun getCreateTeamsState() = with(learningViewModel) {
        learningViewModel.storeCreateTeamsState.observe(viewLifecycleOwner) {
            if (it == CreateTeamsState.Enabled().type) {
                setCreateTeamState(CreateTeamsState.Enabled())
            } else {
                setCreateTeamState(CreateTeamsState.Disabled())
            }
        }
    }

    /**
     * Each spinner mirrors its LOADING state. Each pull first checks connectivity. When offline,
     * the pull is cancelled at once by clearing the spinner, because no request is started to
     * clear it later.
     */
    private fun initSwipeToRefresh() {
        teamCoursesViewModel.activeTeamCoursesRefreshState.observe(viewLifecycleOwner) { state ->
            binding.swipeRefreshActive.isRefreshing = state == NetworkState.LOADING
        }

        teamCoursesViewModel.completedTeamCoursesRefreshState.observe(viewLifecycleOwner) { state ->
            binding.swipeRefreshCompleted.isRefreshing = state == NetworkState.LOADING
        }

        alertViewModel.approvalsNetworkState.observe(viewLifecycleOwner) { state ->
            binding.swipeRefreshApprovals.isRefreshing = state == NetworkState.LOADING

            // The error toast appears only when the approvals request ends in a state other than
            // LOADED or LOADING while the device is online. While offline, only the banner speaks
            // for the failure.
            if (state != NetworkState.LOADED && state != NetworkState.LOADING
                && learningViewModel.internetConnection.value!!
            ) {
                Toast.makeText(
                    requireContext(),
                    resources.getString(R.string.common_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        binding.swipeRefreshActive.setOnRefreshListener {
            if (learningViewModel.internetConnection.value!!) {
                teamCoursesViewModel.activeCoursesRefresh()
                // Refreshing the active tab may also refresh the approvals data; see
                // refreshApprovalsTabIfNeeded.
                refreshApprovalsTabIfNeeded()
            } else {
                binding.swipeRefreshActive.isRefreshing = false
            }
        }

        binding.swipeRefreshCompleted.setOnRefreshListener {
            if (learningViewModel.internetConnection.value!!) {
                teamCoursesViewModel.completedCoursesRefresh()
                refreshApprovalsTabIfNeeded()
            } else {
                binding.swipeRefreshCompleted.isRefreshing = false
            }
        }

        binding.swipeRefreshApprovals.setOnRefreshListener {
            if (learningViewModel.internetConnection.value!!) {
                alertViewModel.fetchCriticalNotification()
                learningViewModel.getPendingApprovals()
            } else {
                binding.swipeRefreshApprovals.isRefreshing = false
            }
        }
    }

    /**
     * When the approvals toggle is gone, its list cannot be pulled directly, so its two fetches
     * ride along with the active or completed refresh. When the toggle is visible, they are left
     * to the approvals tab's own pull.
     */
    private fun refreshApprovalsTabIfNeeded() {
        if (binding.teamsToggle.approvalsToggle.isGone) {
            alertViewModel.fetchCriticalNotification()
            learningViewModel.getPendingApprovals()
        }
    }

    /**
     * Enabled swaps the course lists for the no-teams layout and hides the create label. Disabled
     * restores the lists but leaves the label untouched, so the approvals and toggle observers
     * decide its visibility.
     */
    private fun setCreateTeamState(createTeamsState: CreateTeamsState) {
        when (createTeamsState) {
            is CreateTeamsState.Enabled -> {
                binding.noTeamsLayout.root.visibility = View.VISIBLE
                binding.teamsToggle.createTeamsLabel.visibility = View.GONE
                binding.teamCoursesListContainer.visibility = View.GONE
            }
            is CreateTeamsState.Disabled -> {
                binding.noTeamsLayout.root.visibility = View.GONE
                binding.teamCoursesListContainer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Keeps exactly one toggle activated and exactly one list visible. The else branch covers
     * Approvals and any other subtype.
     */
    private fun setFilterState(selectionState: TeamManagerFilterState) {
        when (selectionState) {
            is TeamManagerFilterState.Active -> {
                binding.teamsToggle.activeToggle.isActivated = true
                binding.teamsToggle.completedToggle.isActivated = false
                binding.teamsToggle.approvalsToggle.isActivated = false
                binding.swipeRefreshActive.visibility = View.VISIBLE
                binding.swipeRefreshCompleted.visibility = View.GONE
                binding.swipeRefreshApprovals.visibility = View.GONE
            }
            is TeamManagerFilterState.Completed -> {
                binding.teamsToggle.activeToggle.isActivated = false
                binding.teamsToggle.completedToggle.isActivated = true
                binding.teamsToggle.approvalsToggle.isActivated = false
                binding.swipeRefreshActive.visibility = View.GONE
                binding.swipeRefreshCompleted.visibility = View.VISIBLE
                binding.swipeRefreshApprovals.visibility = View.GONE
            }
            else -> {
                binding.teamsToggle.activeToggle.isActivated = false
                binding.teamsToggle.completedToggle.isActivated = false
                binding.teamsToggle.approvalsToggle.isActivated = true
                binding.swipeRefreshActive.visibility = View.GONE
                binding.swipeRefreshCompleted.visibility = View.GONE
                binding.swipeRefreshApprovals.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs at most once per view: onViewCreated sets the flag to true, and this method clears it
     * synchronously even though the measuring waits for layout. Later calls from the two observers
     * then do nothing. doOnLayout runs right away if the root is already laid out, and otherwise
     * after its next layout.
     */
    private fun setupteamsToggleLayout() {
        if (learningViewModel.resizeTabsTeamCourses.value!!) {
            binding.root.doOnLayout {
                val completedSize = binding.teamsToggle.completedToggle.textSize.roundToInt()
                val activeSize = binding.teamsToggle.activeToggle.textSize.roundToInt()
                val approvalsSize =
                    binding.teamsToggle.approvalsToggle.textSize.roundToInt()

                // The sets collapse equal values, so a size above one means at least one toggle
                // differs.
                val textSizeSet = setOf(completedSize, activeSize, approvalsSize)
                val widthSet = setOf(
                    binding.teamsToggle.completedToggle.measuredWidth,
                    binding.teamsToggle.activeToggle.measuredWidth,
                    binding.teamsToggle.approvalsToggle.measuredWidth
                )
                val heightSet = setOf(
                    binding.teamsToggle.completedToggle.measuredHeight,
                    binding.teamsToggle.activeToggle.measuredHeight,
                    binding.teamsToggle.approvalsToggle.measuredHeight
                )

                // Different text sizes put all three toggles on the smallest size as a single
                // preset. For example, 42, 42 and 36 px give {42, 36}, so every toggle is fixed at
                // 36 px and the width branch is skipped. Only when the text sizes match are the
                // widths evened out: widths of 200, 240 and 200 give a min width of 240 for all
                // three.
                if (textSizeSet.size > 1) {
                    textSizeSet.minOrNull()?.let { minTextSize ->
                        val intArr = intArrayOf(minTextSize)
                        binding.teamsToggle.activeToggle.setAutoSizeTextTypeUniformWithPresetSizes(
                            intArr,
                            TypedValue.COMPLEX_UNIT_PX
                        )
                        binding.teamsToggle.completedToggle.setAutoSizeTextTypeUniformWithPresetSizes(
                            intArr,
                            TypedValue.COMPLEX_UNIT_PX
                        )
                        binding.teamsToggle.approvalsToggle.setAutoSizeTextTypeUniformWithPresetSizes(
                            intArr,
                            TypedValue.COMPLEX_UNIT_PX
                        )
                    }
                } else if (widthSet.size > 1) {
                    widthSet.maxOrNull()?.let { maxWidth ->
                        binding.teamsToggle.activeToggle.minWidth = maxWidth
                        binding.teamsToggle.completedToggle.minWidth = maxWidth
                        binding.teamsToggle.approvalsToggle.minWidth = maxWidth
                    }
                }

                // Heights are evened out on their own, whichever of the branches above ran.
                if (heightSet.size > 1) {
                    heightSet.maxOrNull()?.let { maxHeight ->
                        binding.teamsToggle.activeToggle.minHeight = maxHeight
                        binding.teamsToggle.completedToggle.minHeight = maxHeight
                        binding.teamsToggle.approvalsToggle.minHeight = maxHeight
                    }
                }
            }
            learningViewModel.resizeTabsTeamCourses.value = false
        }
    }

    /**
     * A null id is passed on as an empty string. When the view model reports that the team courses
     * should be shown, both lists go back to the top and both controllers drop their old pages, so
     * the previous team's items are not displayed.
     */
    private fun showTeamCoursesForTeamId(teamId: String?) {
        val showTeamCourses = teamCoursesViewModel.showTeamCourses(teamId ?: "")

        if (showTeamCourses) {
            binding.activeTeamCoursesList.scrollToPosition(0)
            binding.completedTeamCoursesList.scrollToPosition(0)
            pagingControllerActive?.submitList(null)
            pagingControllerCompleted?.submitList(null)
        }

        val role = learningViewModel.managerOrSupervisorWithTeams.value

        // The team is looked up only for the ManagerOrSupervisor role, and maybeShowFab runs in
        // that case even if the id is not in the map. Any other role yields no selected team.
        val teamSelected: Team? = if (role is TeamsFeatureRole.ManagerOrSupervisor) {
            role.teams[teamId]
                .also { learningViewModel.maybeShowFab() }
        } else {
            null
        }

        pagingControllerActive?.updateTeam(teamSelected)
        // Forced rebuilds make both controllers redraw for the new team, even if their inputs have
        // not changed.
        pagingControllerActive?.requestForcedModelBuild()
        pagingControllerCompleted?.requestForcedModelBuild()

        // Scrolls the active list to the top again after the rebuild request, whatever
        // showTeamCourses returned.
        binding.activeTeamCoursesList.scrollToPosition(0)
    }

    /**
     * The dialog uses the activity's fragment manager, not this fragment's. An
     * IllegalStateException, which requireActivity throws when detached and a commit can throw
     * after the state is saved, is swallowed, so the dialog is simply not shown.
     */
    private fun showTeamCreationDialog(teamName: String, showManagerMessage: Boolean) {
        try {
            val fm = requireActivity().supportFragmentManager

            TeamCreatedCelebrationFragment.newInstance(teamName, showManagerMessage)
                ?.show(fm.beginTransaction(), "teamCreatedDialog")
        } catch (e: IllegalStateException) {
            // ignore
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The refresh observers are registered here, before onViewCreated, so the spinners follow
        // network state from the first frame.
        _binding = FragmentTeamManagerBinding.inflate(inflater, container, false)
        initSwipeToRefresh()
        return binding.root
    }

    /**
     * Controllers and binding are cleared after super, so later callbacks find null and skip their
     * work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pagingControllerActive = null
        pagingControllerCompleted = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The connection, create-teams and filter observers are registered before any click
        // listener can store a new filter.
        checkConnection()
        getCreateTeamsState()
        getCourseFilterState()

         // On Active clicked
         binding.teamsToggle.activeToggle.setOnClickListener {
            // Only stores the choice; the storeTeamManagerFilterState observer in
            // getCourseFilterState switches the toggles and lists.
            learningViewModel.maybeStoreTeamManagerFilterState(TeamManagerFilterState.Active())
        }

         // On Completed clicked
         binding.teamsToggle.completedToggle.setOnClickListener {
            learningViewModel.maybeStoreTeamManagerFilterState(TeamManagerFilterState.Completed())
        }

         // On Approvals clicked
         binding.teamsToggle.approvalsToggle.setOnClickListener {
            learningViewModel.maybeStoreTeamManagerFilterState(TeamManagerFilterState.Approvals())
        }

        // Each view creation resets the three FAB-extended flags and re-arms the one-time toggle
        // resize done by setupteamsToggleLayout.
        learningViewModel.completedFabExtended.value = true
        learningViewModel.activeFabExtended.value = true
        learningViewModel.approvalFabExtended.value = true
        learningViewModel.resizeTabsTeamCourses.value = true

        binding.noTeamsLayout.createTeamButton.enableButton(false)

        pagingControllerCompleted = CompletedTeamCoursesController(requireContext())
        binding.completedTeamCoursesList.adapter = pagingControllerCompleted?.adapter
        // Reports true only when scrolling has stopped and item 0 is the first visible row. For
        // example, a drag back to the top reports false while moving and true once it settles.
        binding.completedTeamCoursesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                learningViewModel.updateCompletedFabState(manager.findFirstVisibleItemPosition() == 0 && newState == RecyclerView.SCROLL_STATE_IDLE)
            }
        })

        // Requires this fragment to be hosted as a child of a fragment implementing
        // OnManageTeamListener; otherwise the cast fails here.
        pagingControllerActive =
            ActiveTeamCoursesController(
                parentFragment as ActiveTeamCoursesController.OnManageTeamListener,
                requireContext()
            )

        // The span count is derived from the phone default, and the controller's span lookup then
        // decides how many columns each item fills.
        val spanCount: Int =
            GridSpan.from(
                requireContext(),
                ActiveTeamCoursesController.SPAN_COUNT_ON_PHONE
            ).spanCount

        val manager = GridLayoutManager(
            context,
            spanCount
        )

        manager.spanSizeLookup = pagingControllerActive?.spanSizeLookup
        binding.activeTeamCoursesList.layoutManager = manager
        binding.activeTeamCoursesList.adapter = pagingControllerActive?.adapter
        binding.activeTeamCoursesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as GridLayoutManager
                // Unlike the other two lists, the active grid needs item 0 to be completely
                // visible before the FAB state turns true.
                learningViewModel.updateActiveFabState(manager.findFirstCompletelyVisibleItemPosition() == 0 && newState == RecyclerView.SCROLL_STATE_IDLE)
            }
        })

        binding.approvalsTeamCoursesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                learningViewModel.updateApprovalFabState(manager.findFirstVisibleItemPosition() == 0 && newState == RecyclerView.SCROLL_STATE_IDLE)
            }
        })

        // When items are inserted at position 0, such as a fresh first page, the grid jumps to the
        // top instead of keeping its old offset.
        pagingControllerActive?.adapter?.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    manager.scrollToPosition(0)
                }
            }
        })

        // An alert update marks itself seen on first open and launches ManagerActivity with the
        // alert payload. Otherwise ugcData must be present: its first step's assigned course id
        // becomes the reporting data, and the sign-off step data is added only when
        // toSingleStepData returns a value. Both launches go through the host activity, so the
        // result arrives in the activity's onActivityResult and not in this fragment.
        val critAlertListener =
            CriticalAlertClickListener { dataWithState ->
                if (dataWithState.update != null) {
                    val payload = dataWithState.update
                    if (!dataWithState.seenState) {
                        alertViewModel.storeCriticalAlertSeenId(
                            payload.id
                        )
                    }

                    val intent = Intent(context, ManagerActivity::class.java)
                    intent.putExtra("com.dalnotix.android.axis.ALERT_DATA", payload)
                    // Requires the fragment's context to be an Activity.
                    ActivityCompat.startActivityForResult(context as Activity, intent, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE, null)
                } else {
                    val ugcData = dataWithState.ugcData!!
                    val reportingCourseData =
                        ReportingCourseData(
                            ugcData.stepsData.first().assignedCourseId!!,
                            null
                        )

                    val intent = Intent(context, ManagerActivity::class.java)
                    intent.putExtra("REPORTING_COURSE_DATA", reportingCourseData)

                    ugcData.toSingleStepData()?.let {
                        intent.putExtra("COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA", it)
                    }

                    ActivityCompat.startActivityForResult(context as Activity, intent, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE, null)
                }
            }

        val criticalAlertsAdapter = CriticalAlertsAdapter(critAlertListener)

        // Drives the shared progress bar: shown while running, hidden on success or failure, with
        // a toast on failure.
        alertViewModel.itemRequestNetworkState.observe(viewLifecycleOwner) { state ->
            when (state.status!!) {
                Status.SUCCESS -> {
                    binding.progressBar.visibility = View.GONE
                }
                Status.RUNNING -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                Status.FAILED -> {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(
                        context,
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        binding.approvalsTeamCoursesList.adapter = criticalAlertsAdapter

        teamCoursesViewModel.completedTeamCourses.observe(viewLifecycleOwner) {
            pagingControllerCompleted?.submitList(it)
        }

        // Any state other than LOADING or LOADED is treated as an error: the FAB is hidden and the
        // controller shows its API error message.
        teamCoursesViewModel.activeTeamCoursesNetworkState.observe(viewLifecycleOwner) { state ->
            when (state) {
                NetworkState.LOADING -> {
                    pagingControllerActive?.setDisplayApiErrorMessage(false)
                    pagingControllerActive?.setLoading(true)
                }

                NetworkState.LOADED -> {
                    pagingControllerActive?.setLoading(false)
                    pagingControllerActive?.setDisplayApiErrorMessage(false)
                    pagingControllerActive?.requestModelBuild()
                }

                else -> {
                    learningViewModel.hideFab()
                    pagingControllerActive?.setLoading(false)
                    pagingControllerActive?.setDisplayApiErrorMessage(true)
                    pagingControllerActive?.requestModelBuild()
                }
            }
        }

        // Same handling for the completed list, except that the FAB is left alone on error.
        teamCoursesViewModel.completedTeamCoursesNetworkState.observe(
            viewLifecycleOwner
        ) { state ->
            when (state) {
                NetworkState.LOADING -> {
                    pagingControllerCompleted?.setLoading(true)
                    pagingControllerCompleted?.setDisplayApiErrorMessage(false)
                }

                NetworkState.LOADED -> {
                    pagingControllerCompleted?.setLoading(false)
                    pagingControllerCompleted?.setDisplayApiErrorMessage(false)
                }

                else -> {
                    pagingControllerCompleted?.setLoading(false)
                    pagingControllerCompleted?.setDisplayApiErrorMessage(true)
                    pagingControllerCompleted?.requestModelBuild()
                }
            }
        }

        // Active items go through setTeamCoursesList, while completed pages (above) go through
        // submitList.
        teamCoursesViewModel.activeTeamCourses.observe(viewLifecycleOwner) {
            pagingControllerActive?.setTeamCoursesList(it)
        }

        // Submitting null first empties the list, so the new payloads replace it instead of being
        // compared with the old items.
        alertViewModel.approvalsTabData.observe(viewLifecycleOwner) { payloads ->
            criticalAlertsAdapter.submitList(null)
            criticalAlertsAdapter.submitList(payloads)
        }

        // Showing approvals makes it a third toggle, so the active toggle takes the centre
        // background, and the label and resize apply only when team creation is not Enabled.
        // Hiding acts only if the toggle is currently visible: it restores the left background and
        // moves a null or Approvals filter to Active, so the selected tab is never a hidden one.
        alertViewModel.approvalsTabDisplayState.observe(viewLifecycleOwner) {
            if (it) {
                binding.teamsToggle.approvalsToggle.visibility = View.VISIBLE

                binding.teamsToggle.activeToggle.background =
                    resources.getDrawable(
                        R.drawable.toggle_center_button_background,
                        null
                    )

                if (learningViewModel.storeCreateTeamsState.value != CreateTeamsState.Enabled().type) {
                    binding.teamsToggle.createTeamsLabel.visibility = View.VISIBLE
                    setupteamsToggleLayout()
                }
            } else {
                if (binding.teamsToggle.approvalsToggle.isVisible) {
                    binding.teamsToggle.approvalsToggle.visibility = View.GONE

                    binding.teamsToggle.activeToggle.background =
                        resources.getDrawable(
                            R.drawable.toggle_left_button_background,
                            null
                        )

                    if (learningViewModel.storeTeamManagerFilterState.value == null || learningViewModel.storeTeamManagerFilterState.value == TeamManagerFilterState.Approvals().type) {
                        learningViewModel.maybeStoreTeamManagerFilterState(TeamManagerFilterState.Active())
                    }
                }
            }
        }

        // A stored team id that is missing from the map, or null, falls back to the first key. For
        // example, stored "t2" with teams {t1, t3} shows t1.
        learningViewModel.managerOrSupervisorWithTeams.observe(
            viewLifecycleOwner
        ) { teamsFeatureRole ->
            if (teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisor) {
                val selectedTeamId = teamsFeatureRole.teams[learningViewModel.storedTeamId.value]?.teamId
                if(selectedTeamId == null) {
                    val firstTeamInList = teamsFeatureRole.teams.keys.first()
                    showTeamCoursesForTeamId(firstTeamInList)
                } else {
                    showTeamCoursesForTeamId(selectedTeamId)
                }
            }
        }

        // Enabled is always stored. Disabled is stored only for a manager or supervisor with at
        // least one team; otherwise the previously stored state is kept.
        learningViewModel.managerCanCreateTeams.observe(viewLifecycleOwner) {
            if (it is CreateTeamStatus.Enabled) {
                learningViewModel.maybeStoreCreateTeamsState(CreateTeamsState.Enabled())
            } else {
                val role = learningViewModel.managerOrSupervisorWithTeams.value
                if (role is TeamsFeatureRole.ManagerOrSupervisor && role.teams.isNotEmpty()) {
                    learningViewModel.maybeStoreCreateTeamsState(CreateTeamsState.Disabled())
                }
            }
        }

        // The team selector is disabled while the context loads, and each spinner stays on while
        // either the context or its own list is loading.
        learningViewModel.isLearningUserContextLoading.observe(viewLifecycleOwner) { isLoading ->
            pagingControllerActive?.setTeamSelectorEnabled(!isLoading)
            pagingControllerActive?.requestModelBuild()
            binding.swipeRefreshActive.isRefreshing =
                isLoading || teamCoursesViewModel.activeTeamCoursesNetworkState.value == NetworkState.LOADING
            binding.swipeRefreshCompleted.isRefreshing =
                isLoading || teamCoursesViewModel.completedTeamCoursesNetworkState.value == NetworkState.LOADING
        }

        // Pending approvals are fetched on every value; critical notifications are fetched only
        // when the sign-off feature is on.
        alertViewModel.homeSignOffAlertsFeature.observe(viewLifecycleOwner) { signOffFeature ->
            pagingControllerActive?.setRemoteSignOffEnabled(signOffFeature)
            pagingControllerActive?.requestModelBuild()
            learningViewModel.getPendingApprovals()

            if (signOffFeature) {
                alertViewModel.fetchCriticalNotification()
            }
        }

        // The two celebration alert types differ only in showManagerMessage, and NO_ALERT triggers
        // the app review instead. The learning context is refreshed after every type.
        teamCoursesViewModel.handleTeamUpdateEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                when (it.alertType) {
                    CelebrationAlertType.SHOW_SUPERVISOR_ALERT -> {
                        showTeamCreationDialog(
                            it.teamWithMembers.team.name,
                            showManagerMessage = false
                        )
                    }
                    CelebrationAlertType.SHOW_MANAGER_ALERT -> {
                        showTeamCreationDialog(
                            it.teamWithMembers.team.name,
                            showManagerMessage = true
                        )
                    }
                    CelebrationAlertType.NO_ALERT -> learningViewModel.showAppReviewAfterTeamCreationOrUpdate()
                }
                learningViewModel.learningUserContextRefresh()
            }
        )

        // The label is shown and the one-time resize requested when the toggle is enabled or the
        // approvals state is true, provided team creation is not Enabled. Otherwise the label is
        // hidden. An unset approvals state counts as false.
        teamCoursesViewModel.toggleState.observe(viewLifecycleOwner) { toggle ->
            val testingOnly = alertViewModel.approvalsTabDisplayState.value ?: false

            if (toggle == DisplayToggle.ENABLED || testingOnly) {
                if (learningViewModel.storeCreateTeamsState.value != CreateTeamsState.Enabled().type) {
                    binding.teamsToggle.createTeamsLabel.visibility = View.VISIBLE
                    setupteamsToggleLayout()
                }
            } else {
                binding.teamsToggle.createTeamsLabel.visibility = View.GONE
            }
        }

    }


}
