/*
 * Holds the learning screen's state. It turns org features and a repository-loaded user context
 * into LiveData for tabs, the assign-course button and team roles, and it exposes paged course
 * lists. fetchLearningUserContext passes _learningUserContext to the repository to fill. Each
 * value derived from it maps that one resource through a private classifier and drops repeated
 * results. Tab, filter and creation choices are written to the SavedStateHandle, mostly only when
 * they differ from the current value. The course paging flows restart whenever org features change
 * and are cached in viewModelScope.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.insertSeparators
import androidx.paging.map
import com.dalnotix.android.axis.AllCoursesType
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.learning.AssignCourseFabState
import com.dalnotix.android.axis.learning.CreateTeamStatus
import com.dalnotix.android.axis.learning.CreateTeamsState
import com.dalnotix.android.axis.learning.FieldReportingFeatureStatus
import com.dalnotix.android.axis.learning.LearningUserContext
import com.dalnotix.android.axis.learning.ManageTeamsFilterState
import com.dalnotix.android.axis.learning.MyCoursesFilterState
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.SupervisorOrManagerStatus
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.axis.learning.TeamsFeatureAdminStatus
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.ToolbarScrollState
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.reporting.PastDueWithCount
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.repository.Resource
import com.dalnotix.android.axis.learning.ui.LearningTabState
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.notifications.LocalNotificationsManager
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.TeamMember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Built through Factory below. The repository and OrgFeaturesLiveData feed almost all state, while
 * localNotificationsManager is used only by the two coaching approval helpers near the end.
 */
@Suppress("LargeClass")
class LearningViewModel(
    private val repository: LearningRepository,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val localNotificationsManager: LocalNotificationsManager,
    private val state: SavedStateHandle
) : ViewModel(), LearningViewModelContract {

    /**
     * Emits the query state of every org features change. Each emission restarts the course
     * queries below through flatMapLatest.
     */
    private val myCoursesQueryState = orgFeaturesLiveData.map(LearningViewModelMyCoursesQueryStateFactory)
    /**
     * The public val has the same MutableStateFlow type, so callers can also write it.
     * onRefreshingChanged sets it for AllCoursesType.InProgressActive.
     */
    private val _activeIsRefreshing = MutableStateFlow(false)
    val activeIsRefreshing = _activeIsRefreshing

    /**
     * Set by onRefreshingChanged for AllCoursesType.NotStartedActive.
     */
    private val _notStartedIsRefreshing = MutableStateFlow(false)
    val notStartedIsRefreshing = _notStartedIsRefreshing

    private val _completedIsRefreshing = MutableStateFlow(false)
    val completedIsRefreshing = _completedIsRefreshing

    /**
     * Past-due count written by fetchTotalPastDue. It starts at 0, so the first check in the init
     * source below yields Hide.
     */
    private val _totalPastDue = MutableLiveData<Int>(0)

    /**
     * Banner state that the init block derives from _totalPastDue. hidePastDueBanner can force
     * Hide until the next count arrives.
     */
    private val _pastDueState = MediatorLiveData<PastDueWithCount>()
    val pastDueState = _pastDueState

    /**
     * Fallback answer for reportingIsUserManger when the context is not Success or the stored team
     * is not in the teams map. Only setManagerStatus writes it.
     */
    private var reportingUserIsManager = false
    /**
     * Set here when the Completed filter is chosen. Cleared together with completedCourseViewed
     * once the completed-course event fires.
     */
    var completedFilterWasSet = false
    /**
     * Written by callers only. It must be true, along with completedFilterWasSet, for
     * maybeStoreMyCoursesFilterState to fire the event when switching back to Active.
     */
    var completedCourseViewed = false

    /**
     * Holds the tab state as its string form under LEARNING_TAB_STATE. Only
     * storeLatestLearningTabState changes it.
     */
    val storeLearningTabState =
        state.getLiveData(LEARNING_TAB_STATE, LearningTabState.Initial().state)
    /**
     * Has no default, so it is null until storeCurrentTab runs. maybeShowFab compares it with
     * TAB_TAG_ARRAY[0].
     */
    val storeSelectedTab = state.getLiveData<String>(CURRENT_LEARNING_TAB)
    /**
     * Starts as true. getTabStateForLearningUserContext reads it with !! on Error, so it must
     * never hold null.
     */
    private val _internetConnection = MutableLiveData<Boolean>(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    /**
     * The three extended flags all start as true and are only changed through the matching
     * update*FabState methods.
     */
    val completedFabExtended = MutableLiveData<Boolean>(true)
    val activeFabExtended = MutableLiveData<Boolean>(true)
    val approvalFabExtended = MutableLiveData<Boolean>(true)

    val resizeTabsTeamCourses = MutableLiveData<Boolean>(true)

    /**
     * Stores the MyCoursesFilterState value itself rather than a type string, and defaults to
     * Active.
     */
    val myCoursesFilterState =
        state.getLiveData(MY_COURSES_STATE_FILTER, MyCoursesFilterState.Active)

    /**
     * Written only by showFab and hideFab. hideFab is also called while assignCoursesState is
     * being mapped.
     */
    val showAssignCourseFab = MutableLiveData<AssignCourseFabState>(AssignCourseFabState.Hide)
    val toolbarScrollState = MutableLiveData<ToolbarScrollState>(ToolbarScrollState.Pin)

    /**
     * Passed to the repository in fetchLearningUserContext, which updates it. Every
     * learningUserContext.map below derives from it.
     */
    private val _learningUserContext = MediatorLiveData<Resource<LearningUserContext>>()
    val learningUserContext = _learningUserContext

    /**
     * Becomes false after the first fetchLearningUserContext call.
     */
    var initialState = true
    /**
     * The filter and creation states are saved as their type strings and default to the Approvals
     * and Disabled types.
     */
    val storeTeamManagerFilterState =
        state.getLiveData(TEAM_MANAGER_STATE_FILTER, TeamManagerFilterState.Approvals().type)
    val storeManageTeamsFilterState =
        state.getLiveData(MANAGE_TEAMS_STATE_FILTER, ManageTeamsFilterState.Approvals().type)
    val storeCreateTeamsState =
        state.getLiveData(CREATE_TEAMS_STATE, CreateTeamsState.Disabled().type)

    /**
     * The three feature flags follow each org features change. The past-due check reads
     * dueDatesEnabled.value directly, so its current value at the moment a count arrives decides
     * the banner.
     */
    val learningEnabled = orgFeaturesLiveData.map(LearningViewModelLearningEnabled)
    val fieldReportingEnabled = orgFeaturesLiveData.map(LearningViewModelFieldReportingEnabled)
    val dueDatesEnabled = orgFeaturesLiveData.map(LearningViewModelDueDatesEnabled)

    /**
     * Adding _totalPastDue as a source means every new count re-runs the banner check.
     */
    init {
        repository.getTeamId()
        fetchTotalPastDue()
        pastDueState.addSource(_totalPastDue) {
            // With a count of 3 and dueDatesEnabled true, the state is Show(3). With a count of 3
            // but dueDatesEnabled false or still null, the state is Hide.
            if (it > 0 && dueDatesEnabled.value == true) {
                _pastDueState.value = PastDueWithCount.Show(it)
            } else {
                _pastDueState.value = PastDueWithCount.Hide
            }
        }
    }

    /**
     * These start with no value, so the first maybeStore call for each one always differs, writes
     * the value and saves its type.
     */
    override val teamFilterState by lazy { MutableLiveData<TeamManagerFilterState>() }
    override val manageTeamsFilterState by lazy { MutableLiveData<ManageTeamsFilterState>() }
    override val createTeamState by lazy { MutableLiveData<CreateTeamsState>() }

    /**
     * Recomputed on each context emission. distinctUntilChanged keeps an equal state from reaching
     * observers again.
     */
    override val learningTabState =
        learningUserContext.map {
            getTabStateForLearningUserContext(it)
        }.distinctUntilChanged()

    /**
     * As a side effect, mapping also hides the FAB in most CannotAssign outcomes, so observing
     * this value changes showAssignCourseFab too.
     */
    val assignCoursesState =
        learningUserContext.map {
            getAssignCoursesState(it)
        }.distinctUntilChanged()

    /**
     * The result also depends on reportingUserIsManager and storedTeamId. It is only recomputed
     * when the context emits, not when those change.
     */
    val isCurrentUserManagerReporting =
        learningUserContext.map {
            reportingIsUserManger(it)
        }.distinctUntilChanged()

    val managerOrSupervisorWithTeams =
        learningUserContext.map {
            getManagerOrSupervisorWithTeams(it)
        }.distinctUntilChanged()

    val managerCanCreateTeams =
        learningUserContext.map {
            getUserTeamCreationStatus(it)
        }.distinctUntilChanged()

    val isLearningUserContextLoading =
        learningUserContext.map {
            isLearningUserContextLoading(it)
        }.distinctUntilChanged()

    /**
     * Its current value selects the team from the teams map in getAssignCoursesState and
     * reportingIsUserManger.
     */
    val storedTeamId = repository.observeStoredTeamId()

    /**
     * Set to LOADING by teamMembersList. groupedTeamMemberList is filled from the repository's
     * team member source and emptied by resetTeamMembers.
     */
    val teamMemberNetworkState: MutableLiveData<NetworkState> = MutableLiveData()
    var groupedTeamMemberList = MediatorLiveData<Map<Role, List<TeamMember>>>()

    /**
     * Each OneShotValue wraps one event so it is handled once: the team id after a switch, the
     * review trigger, and a completed-course interaction.
     */
    private val _handleTeamChangedEvent = MutableLiveData<OneShotValue<String>>()
    val handleTeamChangedEvent: LiveData<OneShotValue<String>> = _handleTeamChangedEvent

    private val _handleShowAppReview = MutableLiveData<OneShotValue<ConversionEvents>>()
    val handleShowAppReview: LiveData<OneShotValue<ConversionEvents>> = _handleShowAppReview

    private val _handleCompletedCourseInteraction = MutableLiveData<OneShotValue<Unit>>()
    val handleCompletedCourseInteraction: LiveData<OneShotValue<Unit>> =
        _handleCompletedCourseInteraction

    /**
     * insertSeparators calls myCompletedCoursesSummary for each adjacent pair, with null before
     * the first item and after the last. This lets that function add headers or summaries at the
     * edges.
     */
    val myCompletedCourses = repository.myCompletedCoursesData().map { pagingData ->
        pagingData.map { myCompletedCoursesCourse(it) }
            .insertSeparators { one, two -> myCompletedCoursesSummary(one, two) }
    }.cachedIn(viewModelScope)

    /**
     * flatMapLatest cancels the previous repository stream whenever the query state emits, so only
     * the latest org features drive the list.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val myActiveCoursesSummary = myCoursesQueryState.asFlow().flatMapLatest {
        repository.activeCoursesSummary(it)
    }.map { pagingData ->
        pagingData.map { myActiveCoursesCourse(it) }
            .insertSeparators { one, two -> myActiveCoursesSummary(one, two) }
    }.cachedIn(viewModelScope)

    /**
     * Filters the already cached active stream without caching again, so each collector applies
     * its own filter to shared pages.
     */
    val myNotStartedCourses = myActiveCoursesSummary.map { pagingData -> pagingData.filter { myNotStartedCourses(it) } }

    @OptIn(ExperimentalCoroutinesApi::class)
    val myHomeScreenCourses = myCoursesQueryState.asFlow().flatMapLatest {
        repository.homeScreenCourses(it)
    }.map { it }
        .cachedIn(viewModelScope)

    /**
     * With teams enabled, the user can assign only if they are a ManagerOrSupervisor with courses
     * and their stored team has role "manager". For example, team t1 with role "supervisor" leads
     * to hideFab and CannotAssign. With teams disabled, having courses or being a manager or
     * supervisor is enough. Every failed check falls through to hideFab and CannotAssign.
     */
    private fun getAssignCoursesState(learningUserLoadingState: Resource<LearningUserContext>): AssignCoursesState {
        return when (learningUserLoadingState) {
            is Resource.Success -> {
                if (learningUserLoadingState.data!!.teamStatus is TeamsFeatureStatus.Enabled) {
                    if (learningUserLoadingState.data!!.teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisor) {
                        if (learningUserLoadingState.data!!.userHasCoursesToAssign is UserHasCoursesToAssign.HasCourses) {
                            // If the stored id is null or not a key in the map, team is null, and
                            // CannotAssign is returned without calling hideFab.
                            val team =
                                (learningUserLoadingState.data!!.teamsFeatureRole as TeamsFeatureRole.ManagerOrSupervisor).teams[storedTeamId.value]
                            return when (team) {
                                null -> {
                                    AssignCoursesState.CannotAssign()
                                }

                                else -> {
                                    return when (team.role) {
                                        MANAGER_ROLE -> AssignCoursesState.CanAssignWithTeams(team)
                                        else -> {
                                            hideFab()
                                            AssignCoursesState.CannotAssign()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // This else belongs to the teamStatus check, so it handles orgs with teams
                    // disabled.
                    if (learningUserLoadingState.data!!.userHasCoursesToAssign is UserHasCoursesToAssign.HasCourses ||
                        learningUserLoadingState.data!!.supervisorOrManagerStatus is SupervisorOrManagerStatus.ManagerOrSupervisor
                    ) {
                        return AssignCoursesState.CanAssignWithoutTeams()
                    }
                }

                hideFab()
                AssignCoursesState.CannotAssign()
            }

            else -> {
                hideFab()
                AssignCoursesState.CannotAssign()
            }
        }
    }

    /**
     * Loading, Error and any other non-Success state report ManagerOrSupervisorNoTeams.
     */
    private fun getManagerOrSupervisorWithTeams(
        learningUserLoadingState: Resource<LearningUserContext>
    ): TeamsFeatureRole {
        return when (learningUserLoadingState) {
            is Resource.Success -> {
                learningUserLoadingState.data!!.teamsFeatureRole
            }

            else -> {
                TeamsFeatureRole.ManagerOrSupervisorNoTeams()
            }
        }
    }

    /**
     * A Success context gives NoTeamsTab for a non-admin with no teams when teams are enabled, or
     * for a user with no courses who is not a manager when teams are disabled. Otherwise, enabled
     * field reporting gives DisplayReportingTab, and anything else gives DisplayTeamsTab.
     */
    private fun getTabStateForLearningUserContext(
        learningUserLoadingState: Resource<LearningUserContext>
    ): LearningTabState {
        return when (learningUserLoadingState) {
            is Resource.Success -> {
                if (learningUserLoadingState.data!!.teamStatus is TeamsFeatureStatus.Enabled) {
                    if (learningUserLoadingState.data!!.adminStatus is TeamsFeatureAdminStatus.NonAdmin &&
                        learningUserLoadingState.data!!.teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisorNoTeams
                    ) {
                        return LearningTabState.NoTeamsTab()
                    }
                }
                else {
                    if (learningUserLoadingState.data!!.userHasCoursesToAssign is UserHasCoursesToAssign.NoCourses &&
                        learningUserLoadingState.data!!.supervisorOrManagerStatus is SupervisorOrManagerStatus.NotManagerOrSupervisor
                    ) {
                        return LearningTabState.NoTeamsTab()
                    }
                }
                if (learningUserLoadingState.data!!.fieldReportingStatus is FieldReportingFeatureStatus.Enabled) {
                    return LearningTabState.DisplayReportingTab()
                }
                LearningTabState.DisplayTeamsTab()
            }

            is Resource.Error -> {
                // An error while online shows Error. While offline it falls back to Initial, so
                // the screen waits instead of showing a failure.
                if (internetConnection.value!!) {
                    return LearningTabState.Error()
                }
                LearningTabState.Initial()
            }

            else -> {
                LearningTabState.Initial()
            }
        }
    }

    /**
     * Enabled only for an admin whose role is ManagerOrSupervisorNoTeams. Every other role and
     * every non-Success state is Disabled.
     */
    private fun getUserTeamCreationStatus(
        learningUserLoadingState: Resource<LearningUserContext>
    ): CreateTeamStatus {
        return when (learningUserLoadingState) {
            is Resource.Success -> {
                if (learningUserLoadingState.data!!.teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisorNoTeams &&
                    learningUserLoadingState.data!!.adminStatus is TeamsFeatureAdminStatus.Admin
                ) {
                    CreateTeamStatus.Enabled()
                } else {
                    CreateTeamStatus.Disabled()
                }
            }

            else -> {
                CreateTeamStatus.Disabled()
            }
        }
    }

    /**
     * The answer is only overwritten when teams are enabled, the role is ManagerOrSupervisor and
     * the stored team is found. Then it is true only if the team's role equals Role.MANAGER.role.
     * The result is returned and never stored back into reportingUserIsManager.
     */
    private fun reportingIsUserManger(learningUserLoadingState: Resource<LearningUserContext>):
        Boolean {
        var updatedIsManagerStatus = reportingUserIsManager
        when (learningUserLoadingState) {
            is Resource.Success -> {
                if (learningUserLoadingState.data!!.teamStatus is TeamsFeatureStatus.Enabled &&
                    learningUserLoadingState.data!!.teamsFeatureRole is TeamsFeatureRole.ManagerOrSupervisor
                ) {
                    val team =
                        (learningUserLoadingState.data!!.teamsFeatureRole as TeamsFeatureRole.ManagerOrSupervisor).teams[storedTeamId.value]
                    when (team) {
                        null -> {
                            updatedIsManagerStatus
                        }

                        else -> {
                            updatedIsManagerStatus = team.role == Role.MANAGER.role
                        }
                    }
                }
            }
            else -> Unit
        }
        return updatedIsManagerStatus
    }

    /**
     * Public and also used by isLearningUserContextLoading above. Only Resource.Loading gives
     * true.
     */
    fun isLearningUserContextLoading(
        learningUserLoadingState: Resource<LearningUserContext>
    ): Boolean {
        return when (learningUserLoadingState) {
            is Resource.Loading -> {
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * Delegates the loading and its result to the repository through _learningUserContext, then
     * clears initialState.
     */
    fun fetchLearningUserContext() {
        repository.fetchLearningUserContext(_learningUserContext, orgFeaturesLiveData)
        initialState = false
    }

    fun activeCoursesRefresh() {
    }

    fun completedCoursesRefresh() {
    }

    /**
     * A null overview or null total becomes 0, which hides the banner.
     */
    fun fetchTotalPastDue() {
        viewModelScope.launch {
            val allCoursesQuery = repository.loadCourseOverview()
            _totalPastDue.value = allCoursesQuery?.totalPastDue ?: 0
        }
    }

    /**
     * The two review triggers differ only in the ConversionEvents value they send.
     */
    fun showAppReviewAfterTeamCreationOrUpdate() {
        _handleShowAppReview.value = OneShotValue(ConversionEvents.CREATE_UPDATE_TEAM_STORE_RATING)
    }

    fun setManagerStatus(isUserManager: Boolean) {
        reportingUserIsManager = isUserManager
    }
    fun showAppReviewAfterCourseAssignment() {
        _handleShowAppReview.value = OneShotValue(ConversionEvents.ASSIGN_COURSE_STORE_RATING)
    }

    /**
     * Maps a team manager filter type onto both filters: Approvals to Approvals, Active to Teams,
     * and Completed to Courses. A null or unknown string changes nothing.
     */
    fun updateManagerFilterState(managerFilterState: String?) {
        when (managerFilterState) {
            TeamManagerFilterState.Approvals().type -> {
                maybeStoreTeamManagerFilterState(TeamManagerFilterState.Approvals())
                maybeStoreManageTeamsFilterState(ManageTeamsFilterState.Approvals())
            }
            TeamManagerFilterState.Active().type -> {
                maybeStoreTeamManagerFilterState(TeamManagerFilterState.Active())
                maybeStoreManageTeamsFilterState(ManageTeamsFilterState.Teams())
            }
            TeamManagerFilterState.Completed().type -> {
                maybeStoreTeamManagerFilterState(TeamManagerFilterState.Completed())
                maybeStoreManageTeamsFilterState(ManageTeamsFilterState.Courses())
            }
        }
    }

    /**
     * This function revisits the state of the assign course fab button.
     * If it is true meaning the user can assign courses only then
     * the Assign Course FAB  button with the assign course is displayed.
     * If the state is false then the user cannot assign courses
     * and hence the fab button is hidden.
     */
    fun maybeShowFab() {
        // Acts only on the first tag, "TEAMS_TAB", and only when field reporting is not true. A
        // null assignCoursesState leaves the FAB as it is.
        if (TAB_TAG_ARRAY[0] == storeSelectedTab.value && fieldReportingEnabled.value != true) {
            when (assignCoursesState.value) {
                is AssignCoursesState.CanAssignWithTeams -> {
                    showFab()
                }
                is AssignCoursesState.CanAssignWithoutTeams -> {
                    showFab()
                }
                is AssignCoursesState.CannotAssign -> {
                    hideFab()
                }
                else -> Unit
            }
        }
    }

    /**
     * Same mapping as maybeShowFab, but without the tab and field reporting checks.
     */
    fun maybeShowFabWhenReportingIsEnabled() {
            when (assignCoursesState.value) {
                is AssignCoursesState.CanAssignWithTeams -> {
                    showFab()
                }
                is AssignCoursesState.CanAssignWithoutTeams -> {
                    showFab()
                }
                is AssignCoursesState.CannotAssign -> {
                    hideFab()
                }
                else -> Unit
            }
        }

    private fun showFab() {
        showAssignCourseFab.value = AssignCourseFabState.Show
    }

    fun hideFab() {
        showAssignCourseFab.value = AssignCourseFabState.Hide
    }
    /**
     * Writes only on change, so observers of storeSelectedTab are not notified again for the same
     * tab.
     */
    fun storeCurrentTab(selectedValue: String) {
        if (selectedValue != storeSelectedTab.value) {
            state.set(CURRENT_LEARNING_TAB, selectedValue)
        }
    }

    /**
     * Unlike handleTeamSwitch, this sets the team without sending a team-changed event.
     */
    fun storeTeamId(teamId: String) {
        repository.setTeamId(teamId)
    }

    fun handleTeamSwitch(teamId: String) {
        repository.setTeamId(teamId)
        _handleTeamChangedEvent.value = OneShotValue(teamId)
    }

    /**
     * The LiveData keeps the state object while saved state keeps only its type string.
     */
    fun maybeStoreTeamManagerFilterState(selectedValue: TeamManagerFilterState) {
        if (selectedValue != teamFilterState.value) {
            teamFilterState.value = selectedValue
            state.set(TEAM_MANAGER_STATE_FILTER, selectedValue.type)
        }
    }

    fun maybeStoreManageTeamsFilterState(selectedValue: ManageTeamsFilterState) {
        if (selectedValue != manageTeamsFilterState.value) {
            manageTeamsFilterState.value = selectedValue
            state.set(MANAGE_TEAMS_STATE_FILTER, selectedValue.type)
        }
    }

    fun maybeStoreCreateTeamsState(createTeamsState: CreateTeamsState) {
        if (createTeamsState != createTeamState.value) {
            createTeamState.value = createTeamsState
            state.set(CREATE_TEAMS_STATE, createTeamsState.type)
        }
    }

    /**
     * Compares the saved string with the new state's string form and writes only on a difference.
     */
    fun storeLatestLearningTabState(selectedValue: LearningTabState) {
        if (!storeLearningTabState.value.equals(selectedValue.state)) {
            state.set(LEARNING_TAB_STATE, selectedValue.state)
        }
    }

    /**
     * Skips the repository write when the id already matches storedTeamId.
     */
    fun maybeStoreTeamId(teamId: String) {
        if (storedTeamId.value != teamId) {
            repository.setTeamId(teamId)
        }
    }
    /**
     * Clears to an empty map rather than null, so observers still get a usable value.
     */
    fun resetTeamMembers() {
        groupedTeamMemberList.value = mapOf()
    }

    fun updateApprovalFabState(state: Boolean) {
        approvalFabExtended.value = state
    }
    fun updateCompletedFabState(state: Boolean) {
        completedFabExtended.value = state
    }
    fun updateActiveFabState(state: Boolean) {
        activeFabExtended.value = state
    }

    /**
     * Compares by reference with !== and ===, which assumes each MyCoursesFilterState value is a
     * single instance. For example, choosing Completed sets completedFilterWasSet. A caller then
     * marks completedCourseViewed, and choosing Active fires the event and resets both flags.
     * Choosing Active without a viewed course changes neither flag.
     */
    fun maybeStoreMyCoursesFilterState(selectedValue: MyCoursesFilterState) {
        if (selectedValue !== myCoursesFilterState.value) {
            state.set(MY_COURSES_STATE_FILTER, selectedValue)
            if (selectedValue === MyCoursesFilterState.Active &&
                completedCourseViewed &&
                completedFilterWasSet
            ) {
                _handleCompletedCourseInteraction.value = OneShotValue(Unit)
                completedFilterWasSet = false
                completedCourseViewed = false
            } else if (selectedValue === MyCoursesFilterState.Completed) {
                completedFilterWasSet = true
            }
        }
    }

    /**
     * Refetches only after a finished attempt (Success or Error). While Loading or before any
     * value, it does nothing, so requests do not stack.
     */
    override fun learningUserContextRefresh() {
        val learningUserLoadingState = learningUserContext.value
        when (learningUserLoadingState) {
            is Resource.Success -> {
                fetchLearningUserContext()
            }
            is Resource.Error -> {
                fetchLearningUserContext()
            }
            else -> Unit
        }
    }

    /**
     * Both notification helpers run on Dispatchers.IO inside viewModelScope, so they are cancelled
     * when the view model is cleared.
     */
    fun removePendingCoachingApproval(step: CoachingStep) {
        viewModelScope.launch(Dispatchers.IO) {
            localNotificationsManager.removeCoachingStepData(step)
        }
    }

    fun getPendingApprovals() {
        viewModelScope.launch(context = Dispatchers.IO) {
            localNotificationsManager.getUGCPendingApprovalStepsData()
        }
    }

    /**
     * The string constants are the SavedStateHandle keys used above. TAB_TAG_ARRAY[0] is the tab
     * on which maybeShowFab acts.
     */
    companion object {
        const val MANAGER_ROLE = "manager"

        val TAB_TAG_ARRAY = arrayOf("TEAMS_TAB", "MY_COURSES_TAB")
        const val MY_COURSES_STATE_FILTER = "myCoursesFilter"
        const val TEAM_MANAGER_STATE_FILTER = "teamManagerFilter"
        const val MANAGE_TEAMS_STATE_FILTER = "manageTeamsFilter"
        const val CREATE_TEAMS_STATE = "createTeamsState"
        const val LEARNING_TAB_STATE = "learningTabState"
        const val CURRENT_LEARNING_TAB = "currentLearningTab"
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            // The repository, org features, notifications manager and saved state come from the
            // creation extras' application and owner.
            initializer { LearningViewModelFactoryInitializer(this) }
        }
    }

    /**
     * Any other AllCoursesType is ignored here.
     */
    fun onRefreshingChanged(allCoursesType: AllCoursesType, newValue: Boolean) {
        when (allCoursesType) {
            AllCoursesType.NotStartedActive -> {
                notStartedIsRefreshing.value = newValue
            }
            AllCoursesType.InProgressActive -> {
                activeIsRefreshing.value = newValue
            }
            else -> Unit
        }
    }

    /**
     * The source is removed after its first emission, so each call copies only one grouped result
     * into groupedTeamMemberList.
     */
    fun teamMembersList(teamId: String) {
        teamMemberNetworkState.value = NetworkState.LOADING
        val teamMembersList = repository.getActiveTeamMembersList()
        teamMembersList.fetchTeamMembers(teamId)
        groupedTeamMemberList.addSource(
            teamMembersList.groupedTeamMembers
        ) {
            groupedTeamMemberList.value = it
            groupedTeamMemberList.removeSource(teamMembersList.groupedTeamMembers)
        }
    }
    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }
    /**
     * Forces Hide until _totalPastDue emits again and the init source re-runs the check.
     */
    fun hidePastDueBanner() {
        _pastDueState.value = PastDueWithCount.Hide
    }
}
