/*
 * Holds the selection state that screens share while picking team-member assignees, user assignees
 * and supervisors, and keeps the checked selections across process death. Each checked selection
 * is kept in three places: a mutable set that the mark and update methods change, a LiveData that
 * the screens observe, and an ArrayList saved in the SavedStateHandle under a key from the
 * companion. The init blocks run once at construction and read the saved ArrayLists back into the
 * sets and the LiveData, so a restored instance starts from the last saved selection. Search picks
 * travel separately, through single-value LiveData plus a one-shot event.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * [ViewModel] for selecting assignees and supervisors.
 * Each persisted value is kept in 2 variables:
 * One (normal) variable to contain the value & another for persistence
 */
class SharedAssignAssigneesViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Keys into the SavedStateHandle; the three list keys hold ArrayLists of the checked items,
     * and the init blocks and every mark and update method must use the same key.
     */
    companion object {
        const val CHECK_ASSIGNEES_TEAM_MEMBER_LIST = "CHECK_ASSIGNEES_TEAM_MEMBER_LIST"
        const val CHECK_ASSIGNEES_USER_LIST = "CHECK_ASSIGNEES_USER_LIST"
        const val CHECK_SUPERVISOR_LIST = "CHECK_SUPERVISOR_LIST"

        /**
         * These two keys hold the Booleans behind isListEdited and isSupervisorListEdited.
         */
        const val ASSIGNEES_LIST_IS_EDITED = "ASSIGNEES_LIST_IS_EDITED"
        const val SUPERVISORS_LIST_IS_EDITED = "SUPERVISORS_LIST_IS_EDITED"
    }

    /**
     * These plain fields are not saved, so they last through configuration changes with the
     * ViewModel but reset to empty and false after process death.
     */
    var addAssigneesSearchQuery: String = ""
    var addAssigneesSearchOpened: Boolean = false

    /**
     * Backing set for teamListToSearch; addToSearch and removeFromSearch change it and then post
     * it.
     */
    private val teamMemberList = mutableSetOf<TeamMember>()

    /**
     * Single picks from the search screen, written by the search-selection methods and reset to
     * null by the clean methods.
     */
    val selectedSupervisor = MutableLiveData<User?>()
    val selectedUserAssignee = MutableLiveData<User?>()
    val selectedTeamMemberAssignee = MutableLiveData<TeamMember?>()
    val highlightedTeamMember = MutableLiveData<TeamMember?>()

    val reloadList = MutableLiveData(true)
    val teamListToSearch = MutableLiveData<Set<TeamMember>>()
    /**
     * These sets only grow, through addToUserList and addToSupervisorList; nothing here clears or
     * saves them.
     */
    var assigneeUserList = mutableSetOf<User>()
    var supervisorList = mutableSetOf<User>()
    /**
     * Working copies of the checked selections; the mark and update methods change these first,
     * then copy them into the LiveData and the saved ArrayLists.
     */
    var checkedAssigneesTeamMemberList = mutableSetOf<TeamMember>()
    var checkedAssigneesUserList = mutableSetOf<User>()
    var checkedSupervisorList = mutableSetOf<User>()
    /**
     * Reused buffers: each write clears and refills the same ArrayList before passing it to the
     * SavedStateHandle.
     */
    private var savedCheckedAssigneesTeamMemberList = ArrayList<TeamMember>()
    private var savedCheckedAssigneesUserList = ArrayList<User>()
    private var savedCheckedSupervisorList = ArrayList<User>()
    val internetConnection = MutableLiveData(true)

    /**
     * Wrapped in OneShotValue so an observer handles each search selection once, even when the
     * LiveData delivers its last value again.
     */
    private val _handleAssigneeUpdateEvent = MutableLiveData<OneShotValue<Unit>>()
    val handleAssigneeUpdateEvent: LiveData<OneShotValue<Unit>> = _handleAssigneeUpdateEvent

    // Assignees

    var selectedTeamMemberAssigneesList: MutableLiveData<Set<TeamMember>>

    /**
     * The MVVM data set - single source of truth
     */
    private val helperCheckedAssigneesTeamMemberListLiveData: MutableLiveData<ArrayList<TeamMember>> = savedStateHandle.getLiveData(CHECK_ASSIGNEES_TEAM_MEMBER_LIST, arrayListOf())

    /**
     * Reads the saved user-assignee list, or an empty ArrayList when nothing was saved;
     * selectedUserAssigneesList is seeded from it below.
     */
    private val _selectedAssigneesList = savedStateHandle.getLiveData(CHECK_ASSIGNEES_USER_LIST, arrayListOf<User>())
    var selectedUserAssigneesList: MutableLiveData<Set<User>>

    /**
     * The !! calls rely on the getLiveData defaults giving a non-null list. Example: a restored
     * list [A, B] gives the checked set {A, B} and the LiveData value {A, B}, with duplicates
     * dropped by equals.
     */
    init {
        /**
         * Sync between persistence variable & non persistence variable
         */
        selectedTeamMemberAssigneesList = MutableLiveData(helperCheckedAssigneesTeamMemberListLiveData.value!!.toSet())
        selectedUserAssigneesList = MutableLiveData(_selectedAssigneesList.value!!.toSet())
        checkedAssigneesTeamMemberList.addAll(helperCheckedAssigneesTeamMemberListLiveData.value!!)
        checkedAssigneesUserList.addAll(_selectedAssigneesList.value!!)
    }

    // Supervisors

    /**
     * The MVVM data set - single source of truth
     */
    private val helperCheckedSupervisorListLiveData: MutableLiveData<ArrayList<User>> = savedStateHandle.getLiveData(CHECK_SUPERVISOR_LIST, arrayListOf())
    var checkedSupervisorListLiveData: MutableLiveData<Set<User>>

    /**
     * Property initializers and init blocks run in file order, so this block must stay below
     * helperCheckedSupervisorListLiveData to read it after it is set.
     */
    init {
        checkedSupervisorListLiveData = MutableLiveData(helperCheckedSupervisorListLiveData.value!!.toSet())
        checkedSupervisorList.addAll(helperCheckedSupervisorListLiveData.value!!)
    }

    // Search Adapter

    val helperTeamMemberListComplete = MutableLiveData<List<TeamMember>>(emptyList())
    /**
     * Set through isReadFromEditAssignees and isReadFromEditSupervisors; not saved.
     */
    var readFromEditAssignees = MutableLiveData(false)
    var readFromEditSupervisor = MutableLiveData(false)
    /**
     * Backed by the SavedStateHandle with a default of false, so the edit state lasts through
     * process death.
     */
    var isListEdited = savedStateHandle.getLiveData(ASSIGNEES_LIST_IS_EDITED, false)
    var isSupervisorListEdited = savedStateHandle.getLiveData(SUPERVISORS_LIST_IS_EDITED, false)

    /**
     * Type and role of the current search, set through [setAdapterType]
     */
    val adapterType = MutableLiveData<String>()
    val adapterTypeRole = MutableLiveData<String>()

    /**
     * This adds to a set, so adding a user that is already present (by equals) leaves the set
     * unchanged.
     */
    fun addToUserList(user: User) {
        assigneeUserList.add(user)
    }

    fun addToSupervisorList(user: User) {
        supervisorList.add(user)
    }

    /**
     * The set changes first, then the LiveData is posted, then the buffer is rebuilt from the set
     * and saved, so observers and the saved state get the same contents.
     */
    fun addAssigneeToMarkList(teamMember: TeamMember) {
        checkedAssigneesTeamMemberList.add(teamMember)
        selectedTeamMemberAssigneesList.postValue(checkedAssigneesTeamMemberList)
        savedCheckedAssigneesTeamMemberList.clear()
        savedCheckedAssigneesTeamMemberList.addAll(checkedAssigneesTeamMemberList)
        savedStateHandle.set(CHECK_ASSIGNEES_TEAM_MEMBER_LIST, savedCheckedAssigneesTeamMemberList)
    }

    /**
     * Same steps as addAssigneeToMarkList, for user assignees under CHECK_ASSIGNEES_USER_LIST.
     */
    fun addAssigneeUserToMarkList(user: User) {
        checkedAssigneesUserList.add(user)
        selectedUserAssigneesList.postValue(checkedAssigneesUserList)
        savedCheckedAssigneesUserList.clear()
        savedCheckedAssigneesUserList.addAll(checkedAssigneesUserList)
        savedStateHandle.set(CHECK_ASSIGNEES_USER_LIST, savedCheckedAssigneesUserList)
    }

    /**
     * Removing a member that is not in the set leaves the set unchanged, but the method still
     * posts and saves again.
     */
    fun removeAssigneeFromMarkList(teamMember: TeamMember) {
        checkedAssigneesTeamMemberList.remove(teamMember)
        selectedTeamMemberAssigneesList.postValue(checkedAssigneesTeamMemberList)
        savedCheckedAssigneesTeamMemberList.clear()
        savedCheckedAssigneesTeamMemberList.addAll(checkedAssigneesTeamMemberList)
        savedStateHandle.set(CHECK_ASSIGNEES_TEAM_MEMBER_LIST, savedCheckedAssigneesTeamMemberList)
    }

    fun removeAssigneeUserFromMarkList(user: User) {
        checkedAssigneesUserList.remove(user)
        selectedUserAssigneesList.postValue(checkedAssigneesUserList)
        savedCheckedAssigneesUserList.clear()
        savedCheckedAssigneesUserList.addAll(checkedAssigneesUserList)
        savedStateHandle.set(CHECK_ASSIGNEES_USER_LIST, savedCheckedAssigneesUserList)
    }

    /**
     * Follows the assignee mark methods for supervisors, feeding checkedSupervisorListLiveData and
     * CHECK_SUPERVISOR_LIST.
     */
    fun addSupervisorToMarkList(user: User){
        checkedSupervisorList.add(user)
        checkedSupervisorListLiveData.postValue(checkedSupervisorList)
        savedCheckedSupervisorList.clear()
        savedCheckedSupervisorList.addAll(checkedSupervisorList)
        savedStateHandle.set(CHECK_SUPERVISOR_LIST, savedCheckedSupervisorList)
    }

    fun removeSupervisorFromMarkList(user: User) {
        checkedSupervisorList.remove(user)
        checkedSupervisorListLiveData.postValue(checkedSupervisorList)
        savedCheckedSupervisorList.clear()
        savedCheckedSupervisorList.addAll(checkedSupervisorList)
        savedStateHandle.set(CHECK_SUPERVISOR_LIST, savedCheckedSupervisorList)
    }

    /**
     * postValue hands the value to the main thread; if several calls come before it runs,
     * observers get only the last value posted.
     */
    fun addToSearch(member: TeamMember) {
        teamMemberList.add(member)
        teamListToSearch.postValue(teamMemberList)
    }

    fun removeFromSearch(member: TeamMember) {
        teamMemberList.remove(member)
        teamListToSearch.postValue(teamMemberList)
    }

    /**
     * The selection is posted to the main thread later, while the event is set at once with
     * setValue, which must be called on the main thread.
     */
    fun onTeamMemberSearchSelection(teamMember: TeamMember) {
        selectedTeamMemberAssignee.postValue(teamMember)
        _handleAssigneeUpdateEvent.value = OneShotValue(Unit)
    }

    /**
     * The role decides which LiveData gets the user: the supervisor role fills selectedSupervisor,
     * the member role fills selectedUserAssignee, and any other role or null sets neither, though
     * the event still fires.
     */
    fun onUserSearchSelection(role: String?, user: User) {
        if (role == SearchAssigneesAdapter.SUPERVISOR_ROLE) {
            selectedSupervisor.value = user
        } else if (role == SearchAssigneesAdapter.MEMBER_ROLE) {
            selectedUserAssignee.value = user
        }
        _handleAssigneeUpdateEvent.value = OneShotValue(Unit)
    }

    /**
     * Each clean method resets one search pick to null and leaves the checked sets as they are.
     */
    fun cleanSupervisorUserShared() {
        selectedSupervisor.postValue(null)
    }

    fun cleanMemberUserShared() {
        selectedUserAssignee.postValue(null)
    }

    fun cleanTeamMemberShared() {
        selectedTeamMemberAssignee.postValue(null)
    }

    /**
     * Type and role are posted separately, each to its own LiveData.
     */
    fun setAdapterType(type: String, role: String) {
        adapterType.postValue(type)
        adapterTypeRole.postValue(role)
    }

    /**
     * Writes the flag both to the LiveData from getLiveData and to the SavedStateHandle under the
     * same key.
     */
    fun setListEditState(isEdited: Boolean) {
        isListEdited.value = isEdited
        savedStateHandle.set(ASSIGNEES_LIST_IS_EDITED, isEdited)
    }

    /**
     * Same pattern as setListEditState for the supervisor flag; it sets the value and returns
     * nothing.
     */
    fun isCheckSupervisorListUpdated(state: Boolean) {
        this.isSupervisorListEdited.value = state
        savedStateHandle.set(SUPERVISORS_LIST_IS_EDITED, state)
    }

    /**
     * Uses postValue, so it can be called from any thread; the flag is not saved.
     */
    fun isReadFromEditAssignees(isRead: Boolean) {
        readFromEditAssignees.postValue(isRead)
    }

    fun isReadFromEditSupervisors(isRead: Boolean) {
        readFromEditSupervisor.postValue(isRead)
    }

    /**
     * Replacing the checked data of the
     * Team Member Assignees + User Assignees + Supervisors
     * with the given list and persisting it
     */
    fun updateEditAssignTeamMemberList(list: List<TeamMember>){
        // This replaces the selection rather than merging: the set is cleared before the list is
        // added. Example: the list [A, A, B] gives the set {A, B}, the LiveData gets a new set
        // from list.toSet(), and the saved ArrayList is [A, B] in insertion order.
        checkedAssigneesTeamMemberList.clear()
        checkedAssigneesTeamMemberList.addAll(list)
        selectedTeamMemberAssigneesList.postValue(list.toSet())
        savedCheckedAssigneesTeamMemberList.clear()
        savedCheckedAssigneesTeamMemberList.addAll(checkedAssigneesTeamMemberList)
        savedStateHandle.set(CHECK_ASSIGNEES_TEAM_MEMBER_LIST, savedCheckedAssigneesTeamMemberList)
    }

    /**
     * Same replacement for user assignees, saved under CHECK_ASSIGNEES_USER_LIST; an empty list
     * clears the selection and saves an empty ArrayList.
     */
    fun updateEditAssignUserList(list: List<User>){
        checkedAssigneesUserList.clear()
        checkedAssigneesUserList.addAll(list)
        selectedUserAssigneesList.postValue(list.toSet())
        savedCheckedAssigneesUserList.clear()
        savedCheckedAssigneesUserList.addAll(checkedAssigneesUserList)
        savedStateHandle.set(CHECK_ASSIGNEES_USER_LIST, savedCheckedAssigneesUserList)
    }

    /**
     * Same replacement for supervisors, posting list.toSet() to checkedSupervisorListLiveData and
     * saving under CHECK_SUPERVISOR_LIST.
     */
    fun updateEditSupervisorList(list: List<User>){
        checkedSupervisorList.clear()
        checkedSupervisorList.addAll(list)
        checkedSupervisorListLiveData.postValue(list.toSet())
        savedCheckedSupervisorList.clear()
        savedCheckedSupervisorList.addAll(checkedSupervisorList)
        savedStateHandle.set(CHECK_SUPERVISOR_LIST, savedCheckedSupervisorList)
    }
}
