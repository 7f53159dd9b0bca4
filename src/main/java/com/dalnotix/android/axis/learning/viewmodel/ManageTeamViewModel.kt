package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.AddMemberEventStatus
import com.dalnotix.android.axis.learning.utils.AddTeamMember
import com.dalnotix.android.axis.learning.utils.AlertTypeWithTeam
import com.dalnotix.android.axis.learning.utils.CelebrationAlertType
import com.dalnotix.android.axis.learning.utils.DeletionEventHandling
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.RoleChangeStatus
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import com.dalnotix.android.axis.learning.utils.TeamWithDraftTeamMemberList
import com.dalnotix.android.axis.learning.utils.toDraftMemberMap
import com.dalnotix.android.axis.learning.utils.toDraftTeam
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.s9object.User

class ManageTeamViewModel (
    private val repository: LearningRepository,
    val isSSO: Boolean,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Keys for SavedStateHandle entries. Changing a value means state saved under the old key is
     * not restored after the process is recreated. Every value stored under these keys must be a
     * type a Bundle can hold.
     */
    companion object {
        const val CURRENT_TEAM = "currentTeam"
        const val MANAGE_TEAM_STATUS = "manageTeamStatus"
        const val MANAGE_ROLE_STATUS = "manageRoleStatus"
        const val DRAFT_TEAM_MEMBER_MAP = "draftTeamMembers"
        const val ORIGINAL_TEAM_MEMBER_MAP = "teamMembers"
        const val USER_SEARCH_RESULTS = "userSearchResults"
        const val USER_NOT_FOUND_STATUS = "userNotFoundStatus"
        const val DRAFT_ROLE = "draftRole"
        const val DRAFT_TEAM_MEMBER = "draftTeamMember"
        const val UNEDITED_TEAM = "uneditedTeam"
    }

    //-------ACTIVITY SCOPED STATE-------

    //Current Team
    private val _draftTeam = savedStateHandle.getLiveData<DraftTeam?>(CURRENT_TEAM)
    val draftTeam = _draftTeam

    //Internet Connection
    private val _internetConnection = MutableLiveData<Boolean>(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    //Manage Team Fragment Event Handling
    private val _activityStatus = savedStateHandle.getLiveData<ManageTeamStatus>(MANAGE_TEAM_STATUS)
    val activityStatus = _activityStatus

    //Role Selection Event Handling
    private val _roleStatus = savedStateHandle.getLiveData<ManageRoleStatus>(MANAGE_ROLE_STATUS)
    val roleStatus = _roleStatus

    //Current Team Member Map
    private val _currentMemberMap = savedStateHandle.getLiveData<Map<String, DraftTeamMember>>(
        ORIGINAL_TEAM_MEMBER_MAP, emptyMap()
    )

    var currentMemberMap: LiveData<Map<String, DraftTeamMember>> = _currentMemberMap

    //----------------------------------

    //-------TEAM/FRAGMENT SCOPED STATE-------

    //New/Edited Team Member Map
    private val _draftTeamMemberMap = savedStateHandle.getLiveData(
        DRAFT_TEAM_MEMBER_MAP,
        _currentMemberMap.value ?: emptyMap()
    )

    //Current Team Member Map - Network State
    private val _teamMemberNetworkState = MediatorLiveData<NetworkState>()

    var teamMemberNetworkState = _teamMemberNetworkState

    //New/Edited Team Members Map
    var draftTeamMemberMap = _draftTeamMemberMap

    //Update Team - Network State
    private val _updateTeamNetworkState = MutableLiveData<NetworkState>()
    val updateTeamNetworkState = _updateTeamNetworkState

    //New/Updated Team Member Role
    private val _draftRole = savedStateHandle.getLiveData<String?>(DRAFT_ROLE)
    val draftRole = _draftRole

    //New/Updated Team Member
    private val _draftTeamMember = savedStateHandle.getLiveData<DraftTeamMember?>(DRAFT_TEAM_MEMBER)
    val draftTeamMember = _draftTeamMember

    //Current Team w/o Name Changes
    private val _uneditedTeam = savedStateHandle.getLiveData<DraftTeam?>(UNEDITED_TEAM)
    val uneditedTeam = _uneditedTeam

    //Handle duplicate member selections
    val memberHighlightPosition = MutableLiveData(0)
    val memberHighlight = MutableLiveData<String?>()
    val scrolling = MutableLiveData(false)

    //Add New User - Network Status
    var getUserNetworkState = MutableLiveData<NetworkState>()

    //Add New User - User Search Results
    var userWithUserName: MutableLiveData<List<User>> = savedStateHandle.getLiveData(USER_SEARCH_RESULTS)

    //Add New User - Update Manages Team Fragment UI
    private val _searchUserNotFound = savedStateHandle.getLiveData<Boolean?>(USER_NOT_FOUND_STATUS)
    val searchUserNotFound = _searchUserNotFound


    // ------- FINISH SETTING STATE INITIALIZATION -------
    //Load current team member list if not already loaded, otherwise start with the current user as manager
    init {
        // Requires MANAGE_TEAM_STATUS to be in saved state already, because the !! on
        // activityStatus throws if it is missing. currentMemberMap cannot be null here because its
        // LiveData defaults to an empty map.
        if (repository.isLoggedIn()) {
            if (currentMemberMap.value!!.isEmpty() &&
                activityStatus.value!! == ManageTeamStatus.MANAGE) {
                // Fetch only when managing an existing team and no member map was restored. This
                // also needs a non-null draftTeam with a teamId.
                fetchCurrentTeamWithMembers(draftTeam.value!!)
            } else if (activityStatus.value != ManageTeamStatus.MANAGE) {
                // When not managing an existing team, the observable is swapped for a one-entry
                // map holding the current user as manager. The saved ORIGINAL_TEAM_MEMBER_MAP
                // entry is not touched. Observers must subscribe after init, or they keep the
                // replaced instance.
                currentMemberMap = liveData {
                    emit(mapOf(
                            Pair(
                                userId()!!,
                                teamCreationManager()!!
                            )
                        )
                    )
                }
            }
        }
    }


    //-------FRAGMENT SCOPED LiveData EVENTS-------
    //Create and Update Team Events

    private val _handleUpdateTeamEvent = MutableLiveData<OneShotValue<AlertTypeWithTeam>>()
    val handleUpdateTeamEvent: LiveData<OneShotValue<AlertTypeWithTeam>> = _handleUpdateTeamEvent

    //Manage Team Member Events

    private val _manageTeamMemberEvent = MutableLiveData<OneShotValue<Unit>>()
    val manageTeamMemberEvent: LiveData<OneShotValue<Unit>> = _manageTeamMemberEvent

    private val _specifyNewMemberRoleEvent = MutableLiveData<OneShotValue<AddTeamMember>>()
    val specifyNewMemberRoleEvent: LiveData<OneShotValue<AddTeamMember>> = _specifyNewMemberRoleEvent

    private val _deleteTeamMemberEvent = MutableLiveData<OneShotValue<DeletionEventHandling>>()
    val deleteTeamMemberEvent: LiveData<OneShotValue<DeletionEventHandling>> = _deleteTeamMemberEvent

    //Role Selection Events

    private val _handleRoleSelectionEvent = MutableLiveData<OneShotValue<RoleChangeStatusWithNewRole>>()
    val handleRoleSelectionEvent: LiveData<OneShotValue<RoleChangeStatusWithNewRole>> = _handleRoleSelectionEvent

    private val _handleRoleSaveEvent = MutableLiveData<OneShotValue<Unit>>()
    val handleRoleSaveEvent: LiveData<OneShotValue<Unit>> = _handleRoleSaveEvent



//    ---VIEWMODEL LOGIC---

    //Observe these LiveData to create and update a team. This includes update operations for the team name and for team member data
    private fun createTeam(teamName: String) {
        _updateTeamNetworkState.value = NetworkState.LOADING
        val latestMemberList = draftTeamMemberMap.value!!.values.toList()

        repository.createTeamAndUpdateMemberships(teamName, latestMemberList, object : ResultCallback<TeamWithDraftTeamMemberList> {
            override fun onError(status: String) {
                _updateTeamNetworkState.value = NetworkState.error(status)
            }
            override fun onSuccess(result: TeamWithDraftTeamMemberList) {
                _updateTeamNetworkState.value = NetworkState.LOADED
                // The draft team is replaced with the team the server returned, including its id.
                draftTeam.value = result.team.toDraftTeam()
                maybeStoreNewTeamAsSelection(result.team.teamId, result.draftMemberList)
                // The alert uses the submitted list, not result.draftMemberList.
                _handleUpdateTeamEvent.value = OneShotValue(AlertTypeWithTeam(getAlertTypeForTeamCreation(latestMemberList), result))
            }
        })
    }

    private fun handleManagerRoleChange(newRole: String) {
        if (Role.MANAGER.role == newRole) {
            _handleRoleSelectionEvent.value = OneShotValue(RoleChangeStatusWithNewRole(RoleChangeStatus.HANDLED, newRole))
        } else {
            // The draft role is left as manager. Only an event is emitted, so a non-manager choice
            // is applied elsewhere.
            _handleRoleSelectionEvent.value = OneShotValue(RoleChangeStatusWithNewRole(RoleChangeStatus.CHANGING_MANAGER, newRole))
        }
    }

    private fun handleRoleUpdate(newRole: String) {
        // Dispatches on the role the member currently has in the draft, and throws if no draft
        // role is set.
        when (_draftRole.value!!) {
            Role.MEMBER.role -> handleAuthorizedRoleChange(newRole)
            Role.MANAGER.role -> handleManagerRoleChange(newRole)
            else -> handleSupervisorRoleChange(newRole)
        }
    }

    private fun handleSupervisorRoleChange(newRole: String) {
        when (newRole) {
            // From a supervisor, manager is accepted directly and supervisor is a no-op. Any other
            // role emits CHANGING_SUPERVISOR without changing the draft role.
            Role.MANAGER.role -> handleAuthorizedRoleChange(newRole)
            Role.SUPERVISOR.role -> _handleRoleSelectionEvent.value = OneShotValue(RoleChangeStatusWithNewRole(RoleChangeStatus.HANDLED, newRole))
            else -> _handleRoleSelectionEvent.value = OneShotValue(RoleChangeStatusWithNewRole(RoleChangeStatus.CHANGING_SUPERVISOR, newRole))
        }

    }

    private fun saveTeamUpdates(){
        draftTeam.value.let {
            _updateTeamNetworkState.value = NetworkState.LOADING
            val latestMemberList = draftTeamMemberMap.value!!.values.toList()

            // Throws if draftTeam is null, because let does not guard the null.
            repository.updateTeamNameAndMemberships(it!!, latestMemberList, object : ResultCallback<TeamWithDraftTeamMemberList> {
                override fun onError(status: String) {
                    _updateTeamNetworkState.value = NetworkState.error(status)
                }
                override fun onSuccess(result: TeamWithDraftTeamMemberList) {
                    _updateTeamNetworkState.value = NetworkState.LOADED
                    draftTeam.value = result.team.toDraftTeam()
                    maybeRemoveStoredTeamSelection(result.draftMemberList)
                    _handleUpdateTeamEvent.value = OneShotValue(AlertTypeWithTeam(CelebrationAlertType.NO_ALERT, result))
                }
            })
        }
    }


    //Changes the active state of the given DraftTeamMember to false and emits a deletion event
    fun deleteTeamMember(teamMember: DraftTeamMember) {
        // Soft delete: the entry stays in the map with active = false, so the deactivation is sent
        // when the team is saved. The map also stops being equal to currentMemberMap.
        val mutableMap = _draftTeamMemberMap.value!!.toMutableMap()
        val updatedMember = teamMember.copy(active = false)
        mutableMap[teamMember.userId] = updatedMember
        _draftTeamMemberMap.value = mutableMap
        // Always WithoutAlert. Non-member roles go through maybeDeleteTeamMember, which emits
        // WithAlert instead.
        _deleteTeamMemberEvent.value = OneShotValue(DeletionEventHandling.WithoutAlert)
    }

    fun DraftTeamMember.deletionHandling(): DeletionEventHandling {
        return if (this.role == Role.MEMBER.role) {
            DeletionEventHandling.WithoutAlert
        } else {
            DeletionEventHandling.WithAlert
        }
    }

    //Loads the current team member list for the specified team
    fun fetchCurrentTeamWithMembers(team: DraftTeam) {
        teamMemberNetworkState.value = NetworkState.LOADING

        val teamMembersList = repository.getActiveTeamMembersList()
        teamMembersList.fetchTeamMembers(team.teamId!!)

        // Stores whatever value the repository's map holds right after fetchTeamMembers returns.
        // Later emissions are not written back to this key.
        savedStateHandle.set(ORIGINAL_TEAM_MEMBER_MAP, teamMembersList.teamMembersMap.value)
        // Reassigns the var, so observers attached to the earlier currentMemberMap receive nothing
        // from this fetch.
        currentMemberMap = teamMembersList.teamMembersMap.switchMap {
            liveData { emit(it.toDraftMemberMap()) }
        }

        // Forwards network states until the first non-LOADING value arrives, then detaches. Later
        // retries from the same source are therefore not seen. The source is only forwarded while
        // teamMemberNetworkState has an active observer.
        _teamMemberNetworkState.addSource(teamMembersList.networkState) {
            _teamMemberNetworkState.value = it

            if (teamMemberNetworkState.value != NetworkState.LOADING) {
                _teamMemberNetworkState.removeSource(teamMembersList.networkState)
            }
        }
    }

    //Perform the search for a user based on their user name
    fun findUserWithUserName(name: String) {
        getUserNetworkState.value = NetworkState.LOADING

        val userList = repository.getUserWithUserName(name)
        // Both vars are replaced on every search, and LOADING above was set on the previous
        // getUserNetworkState instance. Callers must re-observe after each call.
        userWithUserName = userList.searchMemberList
        getUserNetworkState = userList.networkState
    }


    //Determines if an alert should be displayed upon completion of team creation, and if so which alert should be displayed
    internal fun getAlertTypeForTeamCreation(memberList: List<DraftTeamMember>) : CelebrationAlertType {

        var currentUserRole = Role.MEMBER.role

        // The current user's role on the submitted list decides the alert. If the user is absent,
        // they count as Member, giving NO_ALERT. Any role other than member or manager gets the
        // supervisor alert.
        if (memberList.filter{it.userId == userId()}.isNotEmpty()) {
            val currentUser = memberList.first{ it.userId == userId()}
            currentUserRole = currentUser.role
        }

        return if (currentUserRole == Role.MEMBER.role) {
            CelebrationAlertType.NO_ALERT
        } else if (currentUserRole == Role.MANAGER.role){
            CelebrationAlertType.SHOW_MANAGER_ALERT
        }
        else
            CelebrationAlertType.SHOW_SUPERVISOR_ALERT
    }

    fun handleAuthorizedRoleChange(newRole: String) {
        // Skips the write when the role is unchanged, so draftRole observers are not notified
        // again. HANDLED is emitted either way.
        if (_draftRole.value == null || _draftRole.value!! != newRole) {
            _draftRole.value = newRole
        }
        _handleRoleSelectionEvent.value = OneShotValue(RoleChangeStatusWithNewRole(RoleChangeStatus.HANDLED, newRole))
    }

    //Determines if the user has made any changes to the team name and/or team member settings in the current session
    fun isTeamEditedWithValidName(): Boolean {
        // The name must be non-null. A changed name counts only if it is non-empty after trimming.
        // For example, "Sales " against "Sales" trims to equal, so it falls through to the member
        // comparison.
        val updatedTeamName = draftTeam.value!!.name!!.trim().toString()
        val existingTeamName = uneditedTeam.value!!.name

        return if (updatedTeamName != existingTeamName && updatedTeamName.isNotEmpty()) {
                true

        } else {
                // Map equality compares entries, so a member changed and then changed back counts
                // as unedited.
                draftTeamMemberMap.value != null &&
                        draftTeamMemberMap.value?.values?.isNotEmpty()!! &&
                        draftTeamMemberMap.value != currentMemberMap.value
        }
    }

    //Stores the given DraftTeamMember and its role as the draft values and emits a manage team member event
    fun manageTeamMember(teamMember: DraftTeamMember) {
        _draftTeamMember.value = teamMember
        _draftRole.value = teamMember.role
        _manageTeamMemberEvent.value = OneShotValue(Unit)
    }

    //If the given member is already active in the draft team member map, that member is highlighted and scrolled to; otherwise the member and its role are stored as the draft values
    fun maybeAddNewMember(teamMember: DraftTeamMember) {
        // An entry that is present but inactive, because it was soft-deleted, is treated as new.
        // Saving it overwrites the entry and restores the member.
        if (draftTeamMemberMap.value!!.containsKey(teamMember.userId) && draftTeamMemberMap.value!![teamMember.userId]?.active == true) {
            memberHighlight.value = teamMember.userId
            scrolling.value = true
        } else {
            _draftTeamMember.value = teamMember
            _draftRole.value = teamMember.role
        }
    }

    //Members are deleted right away, other roles emit the matching deletion handling instead
    //WithAlert = user is either a manager or supervisor
    //WithoutAlert = user is a member with no elevated rights
    fun maybeDeleteTeamMember(teamMember: DraftTeamMember) {
        // Only the Member role is deleted without confirmation. For other roles, deletionHandling
        // yields WithAlert.
        if (teamMember.role == Role.MEMBER.role) {
            deleteTeamMember(teamMember)
        }
        else {
            _deleteTeamMemberEvent.value = OneShotValue(teamMember.deletionHandling())
        }
    }

    //Emits whether the selected user is already an active team member or a new member whose role still has to be specified
    fun maybeNavigateToNewMemberRole(teamMember: DraftTeamMember) {
        if (draftTeamMemberMap.value!!.containsKey(teamMember.userId) && draftTeamMemberMap.value!![teamMember.userId]?.active == true) {
            _specifyNewMemberRoleEvent.value = OneShotValue(AddTeamMember(AddMemberEventStatus.ExistingTeamMember, teamMember))
        } else {
            _specifyNewMemberRoleEvent.value = OneShotValue(AddTeamMember(AddMemberEventStatus.NewTeamMember, teamMember))
        }
    }

    //If the current user is no longer on the team or has the Member role, their stored team selection is removed
    internal fun maybeRemoveStoredTeamSelection(
        latestMemberList: List<DraftTeamMember>
    ) {
        if (latestMemberList.filter{it.userId == userId()}.isEmpty()) {
            // The stored team id is reset when the current user is missing from the saved team or
            // is only a Member.
            repository.setTeamId("")
        } else {
            val currentUser = latestMemberList.first{ it.userId == userId()}
            if (currentUser.role == Role.MEMBER.role) {
                repository.setTeamId("")
            }
        }
    }

    //If the given map differs from the draft team member map, store it in state as the draft team member map
    fun maybeStoreDraftMembers(memberMap: Map<String, DraftTeamMember>?) {
        // Setting the key also updates _draftTeamMemberMap, since it is the getLiveData of the
        // same key.
        if (_draftTeamMemberMap.value != memberMap) {
            savedStateHandle.set(DRAFT_TEAM_MEMBER_MAP, memberMap)
        }
    }

    //If no team members are stored yet, store the given map in state as both the original and the draft team member map
    fun maybeStoreMembers(memberMap: Map<String, DraftTeamMember>?) : Boolean {
        // Only the first non-empty map is stored. Both keys get the same map, so the draft starts
        // equal to the original and isTeamEditedWithValidName sees no member edits. Returns
        // whether it was stored.
        return if (_currentMemberMap.value.isNullOrEmpty()) {
            savedStateHandle.set(ORIGINAL_TEAM_MEMBER_MAP, memberMap)
            savedStateHandle.set(DRAFT_TEAM_MEMBER_MAP, memberMap)
            true
        } else
            false
    }

    //If the current user's role on the new team is not Member, store the teamId as the selected team
    internal fun maybeStoreNewTeamAsSelection(teamId: String, latestMemberList: List<DraftTeamMember>) {
        if (latestMemberList.filter{it.userId == userId()}.isNotEmpty()) {
            val currentUser = latestMemberList.first{it.userId == userId()}
            if (currentUser.role != Role.MEMBER.role) {
                repository.setTeamId(teamId)
            }
        }
    }

    //Handles the given role depending on whether an existing role is being managed or a new role is being selected
    fun maybeStoreRole(newRole: String) {
        // A null role status ignores the selection.
        when (_roleStatus.value) {
            ManageRoleStatus.MANAGE_ROLE -> handleRoleUpdate(newRole)
            ManageRoleStatus.SELECT_ROLE -> handleAuthorizedRoleChange(newRole)
            else -> {}
        }
    }

    //If the draft role differs from the member's role or a role is being selected, store the updated member in the map of draft team members; then emit a role save event
    fun saveMemberRole() {
        // SELECT_ROLE always writes, even when the role is unchanged, because the new member still
        // has to be inserted into the draft map. Requires both draftRole and draftTeamMember to be
        // set.
        if (_draftRole.value!! != draftTeamMember.value!!.role || roleStatus.value == ManageRoleStatus.SELECT_ROLE) {
            val updatedMember = draftTeamMember.value!!.copy(role = _draftRole.value!!)
            val mutableDraftTeamMemberMap = draftTeamMemberMap.value!!.toMutableMap()
            mutableDraftTeamMemberMap[updatedMember.userId] = updatedMember
            draftTeamMemberMap.value = mutableDraftTeamMemberMap
        }
        _handleRoleSaveEvent.value = OneShotValue(Unit)
    }

    //Saves the changes to an existing team or creates a new team, depending on the activity status
    fun saveUpdatedTeam(teamName: String) {
        // A null activity status makes the save do nothing, and no network state is emitted.
        when (activityStatus.value) {
            ManageTeamStatus.MANAGE -> saveTeamUpdates()
            ManageTeamStatus.CREATE -> createTeam(teamName)
            else -> {}
        }
    }

    //Stores whether there are results for the current search query
    fun saveUserNotFoundToState(userFoundStatus: Boolean) {
        _searchUserNotFound.value = userFoundStatus
        savedStateHandle.set(USER_NOT_FOUND_STATUS, userFoundStatus)
    }

    //Stores the team as it was before any edits
    fun setCurrentTeam(currentTeam: DraftTeam) {
        _uneditedTeam.value = currentTeam
        savedStateHandle.set(UNEDITED_TEAM, currentTeam)
    }

    //Updates whether there is an internet connection
    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    //Stores whether an existing role is being managed or a new role is being selected
    fun setRoleStatus(roleStatus: ManageRoleStatus) {
        _roleStatus.value = roleStatus
        savedStateHandle.set(MANAGE_ROLE_STATUS, roleStatus)
    }

    //Once a search is performed, store the search results for the current user name in state
    fun storeUserSearchResultsInState(userSearchResults: List<User>) {
        savedStateHandle.set(USER_SEARCH_RESULTS, userSearchResults)
    }

    //Returns the current user as a DraftTeamMember managing the team
    fun teamCreationManager(): DraftTeamMember? {
        return repository.userAsDraftTeamManager()
    }

    //Post any changes to the team name to the observable draftTeam
    fun updateTeamName(newName: String) {
        // Does nothing while draftTeam is null.
        _draftTeam.value = _draftTeam.value?.copy(name = newName)
    }


    //Returns the id of the current user
    fun userId(): String? {
        return repository.currentUserId()
    }


}
