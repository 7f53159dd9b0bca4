/*
 * Shows the current assignee selection in a list and lets the user remove people by swiping, add
 * people through a search screen, and save the result to the course review screen. At view
 * creation it picks one of two modes: when the nav argument assignUserTeammemberListComplete is
 * present it works on TeamMember lists, otherwise it works on User lists. Each list lives in the
 * activity-scoped SharedAssignAssigneesViewModel, so the search screen and this one share the same
 * selection. The fragment observes LiveData there, hands each new list to
 * AssignAssigneesEditController, and updates the count text, empty state and Save button.
 * onDestroyView clears both the shared and the local copies.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.learning.AssignAssigneesEditController
import com.dalnotix.android.axis.learning.ui.LearningPathwaysItemTouchHelperCallback
import com.dalnotix.android.axis.learning.utils.CompleteMemberList
import com.dalnotix.android.axis.learning.utils.MemberList
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User
import app.databinding.FragmentEditAssigneesBinding

class FragmentEditAssignees : Fragment() {

    private var _binding: FragmentEditAssigneesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    internal val binding get() = _binding!!

    /**
     * Scoped to the activity, so the search destination reads and writes the same instance and its
     * state survives moving between the two screens.
     */
    internal val modelShared: SharedAssignAssigneesViewModel by activityViewModels()

    private lateinit var assigneesEditController: AssignAssigneesEditController
    /**
     * Local copy of the team-member selection, replaced on each non-empty emission and shortened
     * by swipes.
     */
    internal var assigneesTeamMember: MutableList<TeamMember> = mutableListOf()
    private var assigneesUserList: MutableList<User> = mutableListOf()
    internal lateinit var manager: LinearLayoutManager

    val args: FragmentEditAssigneesArgs by navArgs()

    private fun isLoadedFromListSaved(): Boolean {
        // True when no checked user list exists yet; in User mode that triggers seeding the edit
        // list from the current selection.
        return (modelShared.checkedAssigneesUserList == null
                || modelShared.checkedAssigneesUserList!!.isEmpty())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentEditAssigneesBinding.inflate(inflater, container, false)
        // The search field is hidden here; only the banner's add button is used, and it opens the
        // separate search screen.
        binding.bannerSearch.searchLayout.visibility = View.GONE
        assigneesEditController = AssignAssigneesEditController(activity as AssignCourseActivity)
        binding.assigneesRecycler.adapter = assigneesEditController.adapter
        // Assumes the layout gives the recycler a LinearLayoutManager; it is kept for
        // scrollToPositionWithOffset in the model build listener.
        manager = (binding.assigneesRecycler.layoutManager as LinearLayoutManager)

        // A present complete team-member list selects TeamMember mode; a null one selects User
        // mode for the whole lifetime of this view.
        if (args.assignUserTeammemberListComplete != null) {
            // only when the team flag is on, we are not coming back from search and
            // no orientation change was triggered
            if (savedInstanceState == null) {
                // The screen event is logged only on a fresh creation that is not a return from
                // search; the team-mode add button sets addAssigneesSearchOpened before leaving.
                if (!modelShared.addAssigneesSearchOpened) {
                    (activity as AssignCourseActivity?)?.run {
                        this.logAnalyticsAssignCourseEvents(
                            AssignCourseEvents.EDIT_ASSIGNEE_SCREEN_NAME.lookupKey
                        )
                    }
                }
            }
            setupTeamFlagIsOn()
        } else {
            setupTeamFlagIsOff()
        }
        activity?.onBackPressedDispatcher?.let {
            // Registering with viewLifecycleOwner removes the callback when the view is destroyed,
            // so it never fires against a null binding.
            it.addCallback(viewLifecycleOwner, object :
                OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Both branches navigate up. The cancel event is skipped only in User mode
                    // when Save is hidden and the team-member list is non-empty; every other case
                    // logs it first.
                    if((args.assignUserTeammemberListComplete == null &&
                                binding.saveButton.visibility != View.VISIBLE &&
                                !modelShared.selectedTeamMemberAssigneesList.value
                                    .isNullOrEmpty())) {
                                     findNavController().navigateUp()
                    } else {
                        (activity as AssignCourseActivity?)?.run {
                            this.logAnalyticsAssignCourseEvents(
                                AssignCourseEvents.CANCEL_EDIT_ASSIGNEE_BUTTON.lookupKey
                            )
                        }
                        findNavController().navigateUp()
                    }
                }
            })
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached while the binding still exists, which unlinks the controller's
        // adapter from the dying RecyclerView before _binding is nulled.
        binding.assigneesRecycler.adapter = null
        _binding = null
        modelShared.cleanTeamMemberShared()
        modelShared.cleanMemberUserShared()
        assigneesTeamMember.clear()
        assigneesUserList.clear()
        // Resetting the highlight means the next view starts with no member marked as highlighted.
        modelShared.highlightedTeamMember.value = null
    }

    /**
     * User mode: drives the screen from selectedUserAssigneesList and related user fields of the
     * shared model.
     */
    private fun setupTeamFlagIsOff() {
        // Sets the initial empty state before the observer's first callback arrives.
        updateAssigneesListVisibility(modelShared.selectedUserAssigneesList.value.isNullOrEmpty())
        if (isLoadedFromListSaved()) {
            // The !! assumes selectedUserAssigneesList already holds a value when no checked list
            // exists.
            modelShared.updateEditAssignUserList(
                modelShared.selectedUserAssigneesList.value!!.toMutableList()
            )
        }

        // For three users the count text receives 3 and the controller gets an empty team list
        // plus the users; an empty or null emission shows 0 and the placeholder.
        modelShared.selectedUserAssigneesList.observe(viewLifecycleOwner) {
                data ->
            if (!data.isNullOrEmpty()) {
                assigneesUserList = data.toMutableList()
                assigneesEditController.setData(emptyList(), data.toMutableList())
                binding.assigneesSelectedText.text =
                    getString(R.string.assign_course_count_add_checked, assigneesUserList.size)
                updateAssigneesListVisibility(
                    modelShared.selectedUserAssigneesList.value.isNullOrEmpty()
                )
            } else {
                binding.assigneesSelectedText.text =
                    getString(R.string.assign_course_count_add_checked, 0)
                updateAssigneesListVisibility(
                    modelShared.selectedUserAssigneesList.value.isNullOrEmpty()
                )
            }
        }

        ItemTouchHelper(object : LearningPathwaysItemTouchHelperCallback() {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // A snapshot of the selection is stored before anything is removed, and the swiped
                // user is then read from the local list.
                modelShared.updateEditAssignUserList(
                    modelShared.selectedUserAssigneesList.value!!.toMutableList()
                )
                modelShared.removeAssigneeUserFromMarkList(
                    assigneesUserList[viewHolder.bindingAdapterPosition]
                )
                // Must run after the lookup above. Swiping position 1 of [A, B, C] passes B to the
                // model and leaves [A, C] locally.
                assigneesUserList.removeAt(viewHolder.bindingAdapterPosition)
                modelShared.setListEditState(true)
                updateAssigneesListVisibility(modelShared.selectedUserAssigneesList.value.isNullOrEmpty())
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                // Returning false disables drag reordering; only swipes act on rows.
                return false
            }
        }).attachToRecyclerView(binding.assigneesRecycler)

        binding.bannerSearch.addButton.setOnClickListener {
            modelShared.cleanMemberUserShared()
            // In User mode the search opens with empty member lists and the MEMBER_ROLE filter.
            val action = FragmentEditAssigneesDirections
                .actionEditAssigneesToAssignAssigneesSearch(
                    MemberList(arrayOf()), SearchAssigneesAdapter.MEMBER_ROLE,
                    CompleteMemberList(arrayOf())
                )
            findNavController().navigate(action)
        }

        // A user picked in search arrives here; it marks the list as edited and adds the user,
        // while null emissions are ignored.
        modelShared.selectedUserAssignee.observe(viewLifecycleOwner) {
            it?.run {
                modelShared.setListEditState(true)
                modelShared.addAssigneeUserToMarkList(this)
            }
        }

        binding.saveButton.setOnClickListener {
            // The local list is cleared first, and the selection passed on is read from the shared
            // model after the clean-up calls.
            assigneesUserList.clear()
            modelShared.cleanMemberUserShared()
            modelShared.isReadFromEditAssignees(true)
            modelShared.setListEditState(false)

            val action = FragmentEditAssigneesDirections
                .actionEditAssigneesToReviewCourse(
                    assignCourseList = args.assignCourseList,
                    assignUserTeammemberList = args.assignUserTeammemberList,
                    assignUserMemberList = modelShared.selectedUserAssigneesList.value!!.toTypedArray(),
                    assignSupervisorMemberList = args.assignSupervisorMemberList
                )
            findNavController().navigate(action)
        }
    }

    /**
     * TeamMember mode: also supports highlighting a member who is re-picked from search and
     * scrolling to new entries.
     */
    private fun setupTeamFlagIsOn() {
        updateAssigneesListVisibility(modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty())
        // Observers
        modelShared.selectedTeamMemberAssigneesList.observe(viewLifecycleOwner) { data ->
            if (!data.isNullOrEmpty()) {
                assigneesTeamMember = data.toMutableList()
                // The helper list mirrors the latest selection; swipe, highlight and search
                // navigation read positions and contents from it.
                modelShared.helperTeamMemberListComplete.value = data.toMutableList()
                assigneesEditController.setData(data.toMutableList(), emptyList())
                binding.assigneesSelectedText.text =
                    getString(R.string.assign_course_count_add_checked, assigneesTeamMember.size)
                updateAssigneesListVisibility(
                    modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty()
                )
            } else {
                binding.assigneesSelectedText.text =
                    getString(R.string.assign_course_count_add_checked, 0)
                updateAssigneesListVisibility(
                    modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty()
                )
            }
        }

        ItemTouchHelper(object : LearningPathwaysItemTouchHelperCallback() {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                (activity as AssignCourseActivity?)?.run {
                    this.logAnalyticsAssignCourseEvents(AssignCourseEvents.DELETE_ASSIGNEE.lookupKey)
                }
                // The member is looked up by adapter position in the helper list, then the same
                // index is removed from the local copy.
                modelShared.removeAssigneeFromMarkList(
                    modelShared.helperTeamMemberListComplete.value!![viewHolder.bindingAdapterPosition]
                )
                assigneesTeamMember.removeAt(viewHolder.bindingAdapterPosition)
                modelShared.setListEditState(true)
                updateAssigneesListVisibility(modelShared.selectedTeamMemberAssigneesList.value.isNullOrEmpty())
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                return false
            }

        }).attachToRecyclerView(binding.assigneesRecycler)

        binding.bannerSearch.addButton.setOnClickListener {
            // Set before leaving so that returning from search does not log the screen event
            // again.
            modelShared.addAssigneesSearchOpened = true
            (activity as AssignCourseActivity?)?.run {
                this.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.SEARCH_BAR_ADD_ASSIGNEES_TAPPED.lookupKey
                )
            }
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            val action = FragmentEditAssigneesDirections
                .actionEditAssigneesToAssignAssigneesSearch(
                    MemberList(args.assignUserTeammemberListComplete!!.filter {
                        !modelShared.checkedAssigneesTeamMemberList.contains(it)
                    }.toTypedArray()),
                    null,
                    CompleteMemberList(modelShared.helperTeamMemberListComplete.value!!.toTypedArray())
                )
            findNavController().navigate(action)
        }

        modelShared.selectedTeamMemberAssignee.observe(viewLifecycleOwner) {
            it?.run {
                // Re-picking someone already in the selection highlights them rather than adding a
                // duplicate.
                if(modelShared.selectedTeamMemberAssigneesList.value!!.contains(this)) {
                    // an already selected member gets highlighted instead of added again
                    modelShared.highlightedTeamMember.value = this
                } else {
                    (activity as AssignCourseActivity?)?.run {
                        this.logAnalyticsAssignCourseEvents(
                            AssignCourseEvents.ADD_ASSIGNEE.lookupKey
                        )
                    }
                    modelShared.setListEditState(true)
                    modelShared.addAssigneeToMarkList(this)
                }
            }
        }

        // Rebuilds the list from the helper list when the highlight is cleared, or when it is set
        // and the selection is non-empty; a set highlight with an empty selection changes nothing.
        modelShared.highlightedTeamMember.observe(viewLifecycleOwner) {
            if(it != null) {
                if (modelShared.selectedTeamMemberAssigneesList.value!!.isNotEmpty()) {
                    assigneesEditController.setData(
                        modelShared.helperTeamMemberListComplete.value!!, emptyList()
                    )
                }
            } else {
                assigneesEditController.setData(
                    modelShared.helperTeamMemberListComplete.value!!, emptyList()
                )
            }
        }

        binding.saveButton.setOnClickListener {
            assigneesTeamMember.clear()
            modelShared.cleanTeamMemberShared()
            maybeDisableHighlight()
            modelShared.isReadFromEditAssignees(true)
            modelShared.setListEditState(false)
            (activity as AssignCourseActivity?)?.run {
                this.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.SAVE_EDIT_ASSIGNEE_BUTTON.lookupKey
                )
            }
            val action = FragmentEditAssigneesDirections
                .actionEditAssigneesToReviewCourse(
                    assignCourseList = args.assignCourseList,
                    assignUserTeammemberList = modelShared.selectedTeamMemberAssigneesList.value!!
                        .toTypedArray(),
                    assignUserMemberList = args.assignUserMemberList,
                    assignSupervisorMemberList = args.assignSupervisorMemberList,
                    assignUserTeammemberListComplete = args.assignUserTeammemberListComplete
                )
            findNavController().navigate(action)
        }

        // These listeners are only related to remove highlight feature
        binding.assigneesRecycler.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            // Returning false lets the RecyclerView still scroll and handle swipes after the
            // highlight is cleared.
            false
        }

        binding.root.setOnTouchListener { _, _ ->
            maybeDisableHighlight()
            // The root consumes its touches, while any touch outside the list removes the
            // highlight.
            true
        }

        assigneesEditController.addModelBuildListener {
            // Diff results from each model build are forwarded here; only insertions matter, to
            // bring a newly picked member into view.
            it.dispatchTo(object : ListUpdateCallback {
                override fun onInserted(position: Int, itemCount: Int) {
                    // The user pick is checked before the team-member pick. An index of -1 means
                    // the member is not in the selection, so no scroll happens.
                    if (modelShared.selectedUserAssignee.value != null) {
                        val index = modelShared.selectedUserAssigneesList.value!!
                            .toList().indexOf(modelShared.selectedUserAssignee.value!!)
                        if(index != -1) {
                            manager.scrollToPositionWithOffset(
                                index, context?.resources?.getInteger(R.integer.scroll_offset) ?: 0
                            )
                        }
                    } else if (modelShared.selectedTeamMemberAssignee.value != null) {
                        val index = modelShared
                            .selectedTeamMemberAssigneesList.value!!.toList()
                            .indexOf(modelShared.selectedTeamMemberAssignee.value!!)
                        if(index != -1) {
                            manager.scrollToPositionWithOffset(
                                index, context?.resources?.getInteger(R.integer.scroll_offset) ?: 0
                            )
                        }
                    }
                }

                override fun onChanged(position: Int, itemCount: Int, payload: Any?) {

                }

                override fun onMoved(fromPosition: Int, toPosition: Int) {

                }

                override fun onRemoved(position: Int, itemCount: Int) {

                }

            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onCreateView only tests savedInstanceState for null, so a recreation after this skips
        // the screen analytics event.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }

    private fun maybeDisableHighlight() {
        // Writing only when set avoids a LiveData emission, and so a list rebuild, on every touch,
        // because setValue notifies observers even when the value is unchanged.
        if (modelShared.highlightedTeamMember.value != null) {
            modelShared.highlightedTeamMember.value = null
        }
    }

    internal fun updateAssigneesListVisibility(isListEmpty: Boolean) {
        if (isListEmpty) {
            binding.noSelectedLayout.visibility = View.VISIBLE
            binding.saveButton.visibility = View.GONE
            // INVISIBLE keeps the recycler's layout space while the placeholder is shown.
            binding.assigneesRecycler.visibility = View.INVISIBLE
        } else {
            binding.noSelectedLayout.visibility = View.GONE
            binding.assigneesRecycler.visibility = View.VISIBLE
            // Save appears only after an edit; the !! requires isListEdited to have a value before
            // any non-empty list is shown.
            if (modelShared.isListEdited.value!!) {
                binding.saveButton.visibility = View.VISIBLE
                binding.assigneesRecycler.visibility = View.VISIBLE
            } else {
                binding.saveButton.visibility = View.GONE
            }
        }
    }
}
