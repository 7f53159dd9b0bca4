/*
 * Runs the assignee-picking step of the course assignment flow in one of two modes, chosen in
 * onCreateView from the teams feature flag and the nav args. In team mode it lists the members of
 * one team fetched through AssignAssigneesViewModel; in the other mode it lists users picked on
 * the search screen. Selection state lives in the activity-scoped SharedAssignAssigneesViewModel,
 * so it outlives this view while the user visits search and comes back. Lists are pushed into
 * AssignAssigneesController, whose adapter backs the RecyclerView, and its diff results feed back
 * into the counter and scrolling. handleContinueButton turns the selected count, total count and
 * connectivity into the Continue button state and counter text, and onDestroyView clears the
 * shared per-screen state before dropping the binding.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AddAssigneesBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.AssignAssigneesController
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils.Companion.styleText
import com.dalnotix.android.axis.learning.utils.CompleteMemberList
import com.dalnotix.android.axis.learning.utils.MemberList
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * Fragment where we can select or deselect team members as assignees.
 */
class FragmentAddAssignees : Fragment() {

    /**
     * Scoped to the activity, so its selection lists, highlight and flags persist across this
     * fragment's view recreations and are shared with other fragments of the same activity.
     */
    private val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    /**
     * Activity-scoped; this fragment only reads its internetConnection value.
     */
    private val viewModel: AssignCourseViewModel by activityViewModels()

    /**
     * Fragment-scoped model created in onCreateView with a factory; it must exist before
     * setupTeamFlagIsOn calls fetchTeamMembers.
     */
    private lateinit var model: AssignAssigneesViewModel

    /**
     * Built in onCreateView; each setup path attaches its adapter to the recycler, and every
     * setData call replaces the displayed rows.
     */
    private lateinit var controller: AssignAssigneesController

    /**
     * Forwarded unchanged to every controller.setData call in this class.
     */
    private var isSupervisor = false

    /**
     * Kept as a field so the diff callback can scroll a member picked in search into view.
     */
    lateinit var manager: LinearLayoutManager

    val args: FragmentAddAssigneesArgs by navArgs()
    private lateinit var teamObject: Team
    /**
     * Set when a member comes back from search; the next onChanged diff event consumes it to
     * scroll once, then resets it.
     */
    var flagCenter = false
    private var _binding: AddAssigneesBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Builds the analytics value sent with the team-mode Continue tap; both counts fall back to 0
     * when their list is null, e.g. 3 selected of 10 members formats with 3 and "10".
     */
    private fun formattedAssigneesCount(): String {
        val output = resources.getString(R.string.analytics_assignees_count)
        val selectedCount: Int = modelShared.selectedTeamMemberAssigneesList.value?.size ?: 0
        val totalCount: String = modelShared.helperTeamMemberListComplete.value?.size?.toString() ?: "0"
        return String.format(output, selectedCount, totalCount)
    }

    /**
     * LiveData notifies observers on every assignment, and the highlight observer rebuilds the
     * list on null, so the value is only reset when something is actually highlighted.
     */
    private fun maybeDisableHighlight() {
        if (modelShared.highlightedTeamMember.value != null) {
            modelShared.highlightedTeamMember.value = null
        }
    }

    /**
     * To Set the text styled for the bottom navigation team members
     * @param check int to the ticked members
     * @param teamMembers int to the total members
     */
    private fun setTextMembers(check: Int, teamMembers: Int) {
        val textMember = binding.teamMembersText
        // Arguments go in as selected then total, e.g. 2 of 5 members checked formats with 2 and 5
        // before styling.
        val styledText = getString(R.string.assign_assignee_member_selected, check, teamMembers)
        textMember.text = styleText(styledText)
    }

    /**
     * Non-team mode: shows step 2 of 4, hides the team header, disables pull-to-refresh and builds
     * the list from users held in the shared model.
     */
    private fun setupTeamFlagIsOff() {
        // set the current step progress to step 2 of 4
        binding.bannerSearch.progressStepNumber.text = styleText(getString(R.string.assign_course_step_progress, 2, 4))
        // show the search string
        binding.bannerSearch.contentSteps.visibility = View.VISIBLE
        binding.teamLayout.visibility = View.GONE
        binding.assigneesRefresh.isEnabled = false

        // With the team layout gone, the recycler's top is re-attached to the bottom of the label;
        // clone copies the current constraints so only this connection changes.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.rootContainer)
        constraintSet.connect(
            binding.assigneesRecycler.id,
            ConstraintSet.TOP,
            binding.addAssigneesLabel.id,
            ConstraintSet.BOTTOM
        )
        constraintSet.applyTo(binding.rootContainer)
        // Search opens in member mode with empty lists and MEMBER_ROLE; the shared single-user
        // selection is cleaned before each navigation away in this mode.
        binding.bannerSearch.searchBanner.setOnClickListener {
            modelShared.cleanMemberUserShared()
            findNavController().navigate(
                FragmentAddAssigneesDirections.actionAddAssigneesToAssignAssigneesSearch(
                    assignAssigneeList = MemberList(assignees = emptyArray()),
                    role = SearchAssigneesAdapter.MEMBER_ROLE,
                    assignAssigneeListComplete = CompleteMemberList(assignees = emptyArray())
                )
            )
        }

        // Hands the course list and the checked users, as an array, to the supervisors step.
        binding.continueButton.setOnClickListener {
            modelShared.cleanMemberUserShared()
            findNavController().navigate(
                FragmentAddAssigneesDirections.actionAddAssigneesToAddSupervisors(
                    args.assignCourseList,
                    modelShared.checkedAssigneesUserList.toTypedArray()
                )
            )
        }

        binding.assigneesRecycler.adapter = controller.adapter

        // On return with an existing selection, each selected user is re-added to both the marked
        // set and the displayed list before the first render.
        if (modelShared.selectedUserAssigneesList.value != null) {
            modelShared.selectedUserAssigneesList.value!!.forEach {
                modelShared.addAssigneeUserToMarkList(it)
                modelShared.addToUserList(it)
            }
            modelShared.isReadFromEditAssignees(isRead = false)
        }

        // toList passes a snapshot so later changes to the shared list do not alter the rendered
        // data.
        updateUserList(modelShared.assigneeUserList.toList())

        // A user picked in search arrives here: a non-null user is added, marked and the list
        // rebuilt; null posts false to reloadList instead.
        modelShared.selectedUserAssignee.observe(viewLifecycleOwner) { user ->
            if (user != null) {
                modelShared.addToUserList(user)
                modelShared.addAssigneeUserToMarkList(user)
                updateUserList(modelShared.assigneeUserList.toList())
            } else {
                modelShared.reloadList.postValue(false)
            }
        }

        modelShared.selectedUserAssigneesList.observe(viewLifecycleOwner) {
            // This mode has no total to show, so only the selected size drives the button and
            // countTotalMembers stays 0.
            handleContinueButton(false, it.size)
        }

        // True re-checks the button when a selection exists and otherwise disables it; false
        // disables it; null leaves the button untouched.
        viewModel.internetConnection.observe(viewLifecycleOwner) {
            if (it == true) {
                if (modelShared.selectedUserAssigneesList.value != null) {
                    handleContinueButton(false, modelShared.selectedUserAssigneesList.value!!.size)
                } else {
                    binding.continueButton.enableButton(false)
                }
            } else if (it == false) {
                binding.continueButton.enableButton(false)
            }
        }
    }

    /**
     * Team mode: shows step 2 of 3, fetches members of the team from args, keeps the full list in
     * helperTeamMemberListComplete and rebuilds rows whenever selection or highlight changes.
     */
    private fun setupTeamFlagIsOn() {
        // set the current step progress to step 2 of 3
        val text = getString(R.string.assign_course_step_progress, 2, 3)

        // Pull-to-refresh is only allowed while the shared connectivity value is true.
        modelShared.internetConnection.observe(viewLifecycleOwner) {
            binding.assigneesRefresh.isEnabled = it!!
        }

        binding.bannerSearch.progressStepNumber.text = styleText(text)
        binding.addAssigneesLabel.visibility = View.GONE

        // save the team object from parcelable arguments.
        teamObject = args.team!!

        // show the team name selected from args
        binding.teamNameText.text = teamObject.name

        // fetch team members using the teamId from bundle
        model.fetchTeamMembers(teamObject.teamId)
        // collect input data from the team members list
        model.teamMemberList.observe(viewLifecycleOwner) { teamMembers ->
            // save the entire teamMemberList in the helper
            modelShared.helperTeamMemberListComplete.value = teamMembers
            // building controller without any member marked (not copied into
            // {@param SharedAssignAssigneesViewModel.checkedAssigneesTeamMemberList)
            // when the screen is called for the first time.
            // when we come back from search screen or we recreate the fragment (orientation change)
            binding.assigneesRefresh.isRefreshing = false
            modelShared.selectedTeamMemberAssigneesList.value?.let {
                modelShared.checkedAssigneesTeamMemberList = it.toMutableSet()
            }
            // Each fetch result, first load or refresh, replaces the controller data with the full
            // member list.
            updateTeamMemberList(teamMembers!!)
        }

        binding.assigneesRecycler.adapter = controller.adapter

        // Logs the tap, sets addAssigneesSearchOpened so onCreateView skips the screen-opened
        // event on return, clears any highlight, then passes the searchable list and the complete
        // list to search.
        binding.bannerSearch.searchBanner.setOnClickListener {
            // to track search screen opened event
            (activity as AssignCourseActivity?)
                ?.logAnalyticsAssignCourseEvents(AssignCourseEvents.SEARCH_BAR_ADD_ASSIGNEES_TAPPED.lookupKey)
            modelShared.addAssigneesSearchOpened = true
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            // save the actual list to show see results in search screen
            findNavController().navigate(
                FragmentAddAssigneesDirections.actionAddAssigneesToAssignAssigneesSearch(
                    MemberList(assignees = modelShared.teamListToSearch.value!!.toTypedArray()),
                    role = null,
                    assignAssigneeListComplete = CompleteMemberList(
                        assignees = modelShared.helperTeamMemberListComplete.value!!.toTypedArray()
                    )
                )
            )
        }

        // Every change to the selection refreshes counter and button, then rebuilds rows so
        // checkmarks match; the rebuild is skipped while no members are known.
        modelShared.selectedTeamMemberAssigneesList.observe(viewLifecycleOwner) {
            handleContinueButton(
                true,
                it.size,
                modelShared.helperTeamMemberListComplete.value!!.size
            )
            if (!modelShared.helperTeamMemberListComplete.value.isNullOrEmpty()) {
                updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
            }
        }

        // A member returned from search that is already selected is highlighted instead of
        // re-added; otherwise it is marked. Either way flagCenter makes the next change event
        // scroll to it.
        modelShared.selectedTeamMemberAssignee.observe(viewLifecycleOwner) { member ->
            if (member != null) {
                if (modelShared.selectedTeamMemberAssigneesList.value!!.contains(member)) {
                    modelShared.highlightedTeamMember.value = member
                } else {
                    modelShared.addAssigneeToMarkList(member)
                }
                flagCenter = true
            } else {
                modelShared.reloadList.postValue(false)
            }
        }

        // Only a cleared highlight triggers a rebuild, which removes the highlighted styling from
        // the row.
        modelShared.highlightedTeamMember.observe(viewLifecycleOwner) { highlightedTeamMember ->
            if (highlightedTeamMember == null) {
                if (!modelShared.helperTeamMemberListComplete.value!!.isNullOrEmpty()) {
                    updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
                }
            }
        }

        // Logs the formatted count, resets addAssigneesSearchOpened so a fresh entry logs the
        // screen again, and navigates to review with the checked members, two null arguments and
        // the complete member list.
        binding.continueButton.setOnClickListener {
            // to track continue button event
            (this.context as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.CONTINUE_BUTTON_ADD_ASSIGNEES.lookupKey, formattedAssigneesCount())
            modelShared.addAssigneesSearchOpened = false
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            // navigate to review screen with the checked assignees in the bundle
            findNavController().navigate(
                FragmentAddAssigneesDirections.actionAddAssigneesToReviewCourse(
                    args.assignCourseList,
                    modelShared.checkedAssigneesTeamMemberList.toTypedArray(),
                    null,
                    null,
                    assignUserTeammemberListComplete = modelShared.helperTeamMemberListComplete.value!!.toTypedArray()
                )
            )
        }

        // After each controller build its diff is replayed here: inserts refresh the counter,
        // changes may scroll, removals prune selections that left the team.
        controller.addModelBuildListener {
            it.dispatchTo(object : ListUpdateCallback {
                override fun onMoved(fromPosition: Int, toPosition: Int) { }

                override fun onInserted(position: Int, count: Int) {
                    handleContinueButton(
                        true,
                        modelShared.selectedTeamMemberAssigneesList.value!!.size,
                        modelShared.helperTeamMemberListComplete.value!!.size
                    )
                }

                override fun onChanged(position: Int, count: Int, payload: Any?) {
                    if (flagCenter) {
                        // Brings the first changed row to a fixed offset so a member picked in
                        // search is visible; resetting the flag limits this to one scroll per
                        // pick.
                        manager.scrollToPositionWithOffset(position, resources.getInteger(R.integer.scroll_offset))
                        flagCenter = false
                    }
                }

                override fun onRemoved(position: Int, count: Int) {
                    // Unmarks selected members missing from the new complete list, e.g. selected
                    // {A, B} with complete {A, C} unmarks B, then refreshes the counter.
                    modelShared.selectedTeamMemberAssigneesList.value!!.forEach {
                        if (!modelShared.helperTeamMemberListComplete.value!!.contains(it)) {
                            modelShared.removeAssigneeFromMarkList(it)
                        }
                    }
                    handleContinueButton(
                        true,
                        modelShared.selectedTeamMemberAssigneesList.value!!.size,
                        modelShared.helperTeamMemberListComplete.value!!.size
                    )
                }
            })
        }

        // Toggles the whole team: if the checked count equals the total, every member is unmarked
        // and put back into the search list, otherwise every member is marked and removed from it,
        // e.g. 4 checked of 4 deselects all.
        binding.selectAllMembers.setOnClickListener {
            maybeDisableHighlight()
            // Index 0 of the analytics array is sent for selecting and index 1 for deselecting.
            var text = resources.getStringArray(R.array.analytics_select_deselect_values)[0]
            if (modelShared.checkedAssigneesTeamMemberList.size == modelShared.helperTeamMemberListComplete.value!!.size) {
                text = resources.getStringArray(R.array.analytics_select_deselect_values)[1]
                modelShared.helperTeamMemberListComplete.value!!.forEach {
                    modelShared.removeAssigneeFromMarkList(it)
                    modelShared.addToSearch(it)
                }
                updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
            } else {
                modelShared.helperTeamMemberListComplete.value!!.forEach {
                    modelShared.addAssigneeToMarkList(it)
                    modelShared.removeFromSearch(it)
                }
                updateTeamMemberList(modelShared.helperTeamMemberListComplete.value!!)
            }
            // analytics tracker
            (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                AssignCourseEvents.SELECT_DESELECT_BUTTON.lookupKey, text)
        }

        binding.assigneesRefresh.setOnRefreshListener {
            // The result arrives through the teamMemberList observer, which also stops the refresh
            // spinner.
            model.fetchTeamMembers(teamObject.teamId)
        }

        // Touching the list clears the highlight; returning false lets the recycler still handle
        // scrolling and clicks.
        binding.assigneesRecycler.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            false
        }

        // Touches on the root outside the list clear the highlight and are consumed.
        binding.root.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            true
        }

        // Same rules as the non-team observer, but the total member count is passed along for the
        // counter text.
        viewModel.internetConnection.observe(viewLifecycleOwner) {
            when (it) {
                true -> {
                    if (modelShared.selectedTeamMemberAssigneesList.value != null) {
                        handleContinueButton(
                            true,
                            modelShared.selectedTeamMemberAssigneesList.value!!.size,
                            modelShared.helperTeamMemberListComplete.value!!.size)
                    } else {
                        binding.continueButton.enableButton(false)
                    }
                }
                false -> binding.continueButton.enableButton(false)
                else -> {}
            }
        }
    }

    /**
     * Team rows only; the user list slot is null.
     */
    private fun updateTeamMemberList(teamMemberList: List<TeamMember>) {
        controller.setData(
            teamList = teamMemberList, null, isSupervisor = isSupervisor
        )
    }

    /**
     * User rows only; the team list slot is null.
     */
    private fun updateUserList(userList: List<User>) {
        controller.setData(null, userList = userList, isSupervisor = isSupervisor)
    }

    /**
     * Deals with the state, and user interaction, of the "Continue" button
     *
     * Checks values to make sure its not stuck on undesired mode
     * @param isTeamFlagVariant a flag to differentiate the flag variant and has access to  ViewModel class
     * @param countSelected the members or assignees counter
     * @param countTotalMembers the total members or assignees
     */
    internal fun handleContinueButton(
        isTeamFlagVariant: Boolean,
        countSelected: Int,
        countTotalMembers: Int = 0
    ) {
        // Team-mode branch updates the counter text and the select-all label as well as the
        // button.
        if (isTeamFlagVariant) {
            if (countSelected != 0) {
                // for should not be enabled if there is no internet
                if (viewModel.internetConnection.value!!) {
                    binding.continueButton.enableButton(true)
                }
                // The counter shows selected over total, e.g. 3 of 7.
                setTextMembers(countSelected, countTotalMembers)
            } else {
                // if 0 members are checked
                // no members checked so text must be 0/x where x is the totalMembers
                setTextMembers(0, countTotalMembers)
                binding.continueButton.enableButton(false)
                binding.selectAllMembers.text = getString(R.string.assign_course_select_all)
            }
            // The label reads deselect-all only when every member is checked and the team is not
            // empty, e.g. 5 of 5 gives deselect, 0 of 0 gives select all.
            binding.selectAllMembers.text =
                if (countSelected == countTotalMembers && countTotalMembers != 0) {
                    getString(R.string.assign_course_deselect_all)
                } else {
                    getString(R.string.assign_course_select_all)
                }
        } else {
            // Non-team mode: enabled only with at least one user selected and a true connectivity
            // value.
            binding.continueButton.enableButton(countSelected != 0 && viewModel.internetConnection.value!!)
        }
    }

    /**
     * Enabled or disable fragment view depending on the availability of teams.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AddAssigneesBinding.inflate(inflater, container, false)
        // set the background color of edit text
        binding.bannerSearch.searchBanner.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), R.color.success_300)
        )
        // Org features are looked up with the application context, so the lookup does not depend
        // on this fragment's context.
        val orgContext = requireContext().applicationContext
        val orgFeatures = OrgFeaturesLiveData[orgContext]

        val serviceLocator = ServiceLocator.instance(requireContext())
        val learningRepository = serviceLocator.getRepository(
            DalnotixRepository.Type.LEARNING
        ) as LearningRepository

        val factory = AssignAssigneesViewModelFactory(
            orgFeatures, learningRepository
        )
        // Provider keyed on this fragment, so the model lives as long as the fragment, unlike the
        // two activity-scoped models.
        this.model = ViewModelProvider(
            this,
            factory
        ).get(AssignAssigneesViewModel::class.java)

        manager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.VERTICAL, false
        )
        binding.assigneesRecycler.layoutManager = manager

        // The host activity must be an AssignCourseActivity; any other host makes this cast throw.
        controller = AssignAssigneesController(
            listener = requireActivity() as AssignCourseActivity
        )

        // The mode is chosen when the teams flag resolves: enabled with a team arg gives team
        // mode, enabled without a team or disabled gives non-team mode, and other states are
        // ignored.
        model.teamsFlag.observe(viewLifecycleOwner) { resource ->
            when (resource.data) {
                is TeamsFeatureStatus.Enabled -> {
                    if (args.team == null) {
                        setupTeamFlagIsOff()
                    } else {
                        // flag to check whether if we are back from search or not
                        val savedInstance = savedInstanceState == null
                        // The screen-opened event is logged only on a fresh creation that is not a
                        // return from search.
                        if (savedInstance && !modelShared.addAssigneesSearchOpened) {
                            // track add assigned screen opened event
                            (this.activity as AssignCourseActivity?)
                                ?.logAnalyticsAssignCourseEvents(AssignCourseEvents.ADD_ASSIGNEES_SCREEN_NAME.lookupKey)
                        }
                        binding.assigneesRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(
                                recyclerView: RecyclerView,
                                newState: Int
                            ) {
                                super.onScrollStateChanged(recyclerView, newState)
                                when {
                                    // A scroll event is logged when a fling starts settling while
                                    // the list can scroll both up and down, i.e. neither at the
                                    // top nor the bottom.
                                    newState == RecyclerView.SCROLL_STATE_SETTLING &&
                                            recyclerView.canScrollVertically(1) &&
                                            recyclerView.canScrollVertically(-1) -> {
                                        (this@FragmentAddAssignees.activity as AssignCourseActivity?)
                                            ?.logAnalyticsAssignCourseEvents(AssignCourseEvents.SCROLL_ASSIGNEE_LIST.lookupKey)
                                    }
                                }
                            }
                        })
                        setupTeamFlagIsOn()
                    }
                }
                is TeamsFeatureStatus.Disabled -> {
                    setupTeamFlagIsOff()
                }
                else -> {}
            }
        }
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter stops the recycler from keeping the controller's adapter past this
        // view.
        binding.assigneesRecycler.adapter = null
        // Both modes' shared single selections are cleared so a new view does not replay a stale
        // pick.
        modelShared.cleanTeamMemberShared()
        modelShared.cleanMemberUserShared()
        // The binding is dropped last because the lines above still use it.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key itself is not read here; it only adds content to the bundle, and onCreateView
        // checks whether the saved-state bundle is null on recreation.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }
}
