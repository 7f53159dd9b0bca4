/*
 * Gives the training screens one entry point to the course and team services. Most methods start
 * one Retrofit call, or a Firestore read, and pass the outcome to a ResultCallback through a
 * dedicated callback class. Paged lists come from Pager flows or LivePagedListBuilder. The
 * logged-in account and site come from app.apiContext, and the selected team id lives in
 * UserPreferences. Several callbacks are handed this repository, and the team and published-course
 * callbacks also get a list that gathers results. fetchLearningUserContext fires four requests at
 * once, adds two values derived from the org features, and merges all six through
 * combineLearningUserContextData.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.Pager
import androidx.paging.PagingConfig
import api.service.DalnotixApiClient
import api.service.TeamsApi
import app.firebase.FirebaseManager
import app.prefs.UserPreferences
import com.dalnotix.android.AppServices
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.Listing
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.learning.ActiveTeamCoursesDataSourceFactory
import com.dalnotix.android.axis.learning.CompletedTeamCoursesDataSourceFactory
import com.dalnotix.android.axis.learning.CreateAssignCourseDataSource
import com.dalnotix.android.axis.learning.FieldReportingFeatureStatus
import com.dalnotix.android.axis.learning.LearningUserContext
import com.dalnotix.android.axis.learning.ManagerDataSource
import com.dalnotix.android.axis.learning.MyActiveCoursesSummaryDataSource
import com.dalnotix.android.axis.learning.MyCompleteCoursesDataSource
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.SupervisorOrManagerStatus
import com.dalnotix.android.axis.learning.TeamMembersDataSource
import com.dalnotix.android.axis.learning.TeamsFeatureAdminStatus
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.UserHasCoursesToAssign
import com.dalnotix.android.axis.learning.UserWithUserNameDataSource
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.viewmodel.MyCoursesQueryState
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.utils.TeamWithDraftTeamMemberList
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Response
import com.dalnotix.api.ScormCourseLaunchLink
import com.dalnotix.api.ScormProgress
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.OrganizationResponse
import com.dalnotix.api.AssignedCoursesOverview
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CreateTeamParam
import com.dalnotix.api.CreateTeamUpdateParam
import com.dalnotix.api.GatedStepCompletion
import com.dalnotix.api.GatedStepCompletionBody
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.api.Membership
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.SignoffParams
import com.dalnotix.api.Team
import com.dalnotix.api.TeamUser
import com.dalnotix.axis.CreateCourseAssignmentParams
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.s9object.User
import java.net.URI
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody

const val LEARNER_FEEDBACK_KEY = "learnerFeedback"
const val MANAGER_FEEDBACK_KEY = "managerFeedback"
const val MEDIA_FILE_NAME = "media"

/**
 * Page size for every Pager and LivePagedListBuilder in this class.
 */
private const val PAGE_SIZE = 20

/**
 * The learner's and the team manager's courses, steps, sign-offs and teams, reached through the
 * Retrofit services of [apiService] and the course-step documents that [firebaseManager] keeps.
 */
class LearningRepository(
    private val apiService: DalnotixApiClient,
    private val networkExecutor: Executor,
    private val firebaseManager: FirebaseManager,
    private val app: AppServices,
    private val sharedPreferenceStorage: UserPreferences,
) : DalnotixRepository {

    /**
     * These are getters, so coursesApi and teamsApi are read from apiService on every use rather
     * than stored once.
     */
    private val coursesApi get() = apiService.coursesApi
    private val teamsApi get() = apiService.teamsApi

    /**
     * Null when there is no apiContext or no account, which isLoggedIn treats as logged out.
     */
    fun currentUserId(): String? = app.apiContext?.account?.s9id

    fun isLoggedIn(): Boolean = app.apiContext?.account?.s9id != null

    /**
     * Empty string, not null, when there is no site.
     */
    fun getSlug(): String = app.apiContext?.site?.slug.orEmpty()

    fun getReadEndpoint(): URI? = app.apiContext?.endpoint?.readEndpoint

    // region team id
    fun getTeamId(): String = sharedPreferenceStorage.selectedTeamId.orEmpty()

    /**
     * Writes the selection to preferences; getTeamId returns it, or an empty string when none was
     * stored.
     */
    fun setTeamId(teamId: String) {
        sharedPreferenceStorage.selectedTeamId = teamId
    }

    fun observeStoredTeamId(): LiveData<String> = sharedPreferenceStorage.getSelectedTeamIdLiveData()
    // endregion

    // region my courses
    fun activeCoursesSummary(state: MyCoursesQueryState) = Pager(PagingConfig(PAGE_SIZE)) {
        // Pager runs this factory again for every new data source, so each refresh reads
        // currentUserId() at that moment.
        MyActiveCoursesSummaryDataSource(apiService, state, currentUserId(), firebaseManager)
    }.flow

    /**
     * Same flow as activeCoursesSummary, with a new Pager built on each call.
     */
    fun homeScreenCourses(state: MyCoursesQueryState) = activeCoursesSummary(state)

    fun myCompletedCoursesData() = Pager(PagingConfig(PAGE_SIZE)) {
        MyCompleteCoursesDataSource(apiService)
    }.flow

    /** The overview of the learner's active courses (past-due and due-soon counts), or null. */
    suspend fun loadCourseOverview(): AssignedCoursesOverview? = runCatching {
        // runCatching swallows any exception from the call, HTTP or network, and turns it into
        // null.
        coursesApi.listAssignedCourses("active", 1, "", true).overview
    }.getOrNull()

    fun getAssignedCourse(courseId: String, callback: ResultCallback<in CourseAssignment>) {
        // Sends an empty team id, as the one-argument getSingleCourse does, but uses a different
        // callback class.
        coursesApi.getTeamAssignedCourse(courseId, "").enqueue(GetAssignedCourseCallback(callback))
    }

    fun getSingleCourse(courseAssignmentId: String, teamId: String?, callback: ResultCallback<in CourseAssignment?>) {
        // A null teamId is sent as an empty string, so getSingleCourse(id, null, cb) and the
        // overload below send the same request.
        coursesApi.getTeamAssignedCourse(courseAssignmentId, teamId.orEmpty()).enqueue(SingleCourseCallback(callback))
    }

    fun getSingleCourse(courseAssignmentId: String, callback: ResultCallback<in CourseAssignment?>) =
        getSingleCourse(courseAssignmentId, "", callback)
    // endregion

    // region completion and sign-off
    fun completeCourse(assignedCourseId: String, signoffParams: SignoffParams, callback: ResultCallback<in CourseAssignment>) {
        coursesApi.completeAssignedCourse(assignedCourseId, signoffParams).enqueue(CompleteCourseCallback(callback))
    }

    /** Completes a step; [trainerInitials] is the request body (the trainer's initials, or empty). */
    fun completeCourseStep(
        assignedCourseId: String,
        assignedCourseStepId: String,
        trainerInitials: HashMap<String, String>,
        callback: ResultCallback<in NodeResponse<CourseAssignment>>,
    ) {
        coursesApi.completeAssignedCourseStep(assignedCourseId, assignedCourseStepId, trainerInitials)
            .enqueue(CompleteCourseStepCallback(callback))
    }

    fun signOffCourse(
        assignedCourseId: String,
        trainerInitials: HashMap<String, String>,
        callback: ResultCallback<in NodeResponse<CourseAssignment>>,
    ) {
        coursesApi.signOffAssignedCourse(assignedCourseId, trainerInitials).enqueue(SignOffCourseCallback(callback))
    }

    fun signOffCourseStep(
        assignedCourseId: String,
        assignedCourseStepId: String,
        trainerInitials: HashMap<String, String>,
        callback: ResultCallback<in NodeResponse<CourseAssignment>>,
    ) {
        coursesApi.signOffAssignedCourseStep(assignedCourseId, assignedCourseStepId, trainerInitials)
            .enqueue(SignOffCourseStepCallback(callback))
    }

    /** The manager's completion body, signed with the current user's name and username. */
    fun markCompleteBodyForCurrentUser(comment: String? = null, reason: String? = null): MarkCourseCompleteRequestBody? =
        app.apiContext?.account?.let {
            // First and last name are joined with a space and trimmed. A firstName "Ana" with no
            // last name gives "Ana", and two missing names give an empty string. Returns null when
            // there is no account.
            MarkCourseCompleteRequestBody("${it.firstName.orEmpty()} ${it.lastName.orEmpty()}".trim(), it.username, comment, reason)
        }

    fun managerMarkCompleteCourse(
        assignedCourseId: String,
        requestBody: MarkCourseCompleteRequestBody,
        callback: ResultCallback<in CourseAssignment>,
    ) {
        coursesApi.markCourseManagerComplete(assignedCourseId, requestBody)
            .enqueue(ManagerMarkCompleteCourseCallback(callback))
    }

    /**
     * The default teamId is read from preferences at each call, and null is sent as an empty
     * string. The assignment id is also passed to the callback.
     */
    fun deleteTeamAssignedCourseCall(
        assignedCourseId: String,
        teamId: String? = getTeamId(),
        callback: ResultCallback<in String>,
    ) {
        coursesApi.deleteTeamAssignedCourse(assignedCourseId, teamId.orEmpty())
            .enqueue(DeleteTeamAssignedCourseCallback(callback, assignedCourseId))
    }
    // endregion

    // region scorm and gated steps
    fun registerToScormCourse(registrationInfo: RegistrationInfo, callback: ResultCallback<in NodeResponse<ScormCourseLaunchLink>>) {
        coursesApi.registerToScormCourse(registrationInfo).enqueue(RegisterToScormCourseCallback(callback))
    }

    fun getScormProgress(userId: String, courseStepId: String, rusticiCourseId: String, callback: ResultCallback<in NodeResponse<ScormProgress>>) {
        coursesApi.getScormProgress(userId, courseStepId, rusticiCourseId).enqueue(ScormProgressCallback(callback))
    }

    /** The learner's result for a gated (assessment) step, or null when there is none yet. */
    suspend fun getGatedStepCompletion(assignedCourseId: String, publishedStepId: String): GatedStepCompletion? =
        runCatching { coursesApi.getGatedStepCompletion(assignedCourseId, publishedStepId).result }.getOrNull()

    /** Records that the learner reached the end of a page-progress gated step. */
    suspend fun setGatedStepCompletion(assignedCourseId: String, publishedStepId: String) = runCatching {
        // The body carries the current user id (empty when logged out), the step and assignment
        // ids and the completion type "pageProgress". Any failure yields null.
        coursesApi.completeGatedStep(
            GatedStepCompletionBody(currentUserId().orEmpty(), publishedStepId, assignedCourseId, "pageProgress")
        ).result
    }.getOrNull()
    // endregion

    // region coaching (Firestore)
    fun getCoachingEnabledCourseData(
        firebaseManager: FirebaseManager,
        courseAssignment: CourseAssignment,
        callback: ResultCallback<in List<CoachingStep>?>,
    ) {
        // Uses the FirebaseManager passed in, not the constructor's. A fresh counter and result
        // list are made per call, so separate queries never share them. A failure with no message
        // reports "unknown err".
        firebaseManager.getAssignedCourseQuery(courseAssignment.assignedCourseId).get()
            .addOnSuccessListener(CoachingEnabledCourseCallback(Ref.IntRef(), mutableListOf(), callback))
            .addOnFailureListener { callback.onError(it.message ?: "unknown err") }
    }

    fun getCoachingCourseStepFirestoreData(
        firebaseManager: FirebaseManager,
        courseStepId: String,
        callback: ResultCallback<in CoachingStep?>,
    ) {
        // Reads one course-step document; as above, a failure goes to onError with the exception
        // message.
        firebaseManager.getCourseStepDocument(courseStepId).get()
            .addOnSuccessListener(CoachingStepCallback(callback))
            .addOnFailureListener { callback.onError(it.message ?: "unknown err") }
    }
    // endregion

    // region users
    fun batchFetchUsers(body: Map<String, MultiGetQuery.Query>, callback: ResultCallback<in Map<String, User>>) {
        // Goes through the general service of apiService, not coursesApi or teamsApi.
        apiService.apiService.getUsers(body).enqueue(BatchFetchUsersCallback(callback))
    }

    fun fetchUserWithUserIdCall(userId: String, showFull: String, callback: ResultCallback<in User>) {
        apiService.apiService.getProfile(userId, showFull).enqueue(FetchUserWithUserIdCallback(callback))
    }

    fun fetchCourseAssigneesData(courseAssignments: List<CourseAssignment>, callback: ResultCallback<in List<TeamCourseAssignee>>) {
        // Each assignment contributes both its assignee and the user who assigned it, deduplicated
        // in first-seen order: [(a, m), (b, m)] gives [a, m, b].
        val ids = courseAssignments.flatMap { listOf(it.assigneeId, it.assignedBy) }.distinct()
        // One profile multi-get covers all ids, with showFull set to "false". The callback also
        // receives the original assignments.
        val body = MultiGetQuery("profile", ids, null, null, mapOf("showFull" to "false")).getBody()
        apiService.apiService.getUsers(body).enqueue(FetchCourseAssigneesDataCallback(courseAssignments, callback))
    }

    /** The assignments of a sign-off alert that still wait for the trainer, with their learners. */
    fun fetchSignOffCourseAssignments(update: Update, callback: ResultCallback<in List<TeamCourseAssignee>>) {
        // first() throws NoSuchElementException when the update has no activities, so callers must
        // pass a non-empty one. Only the first activity's verb is used.
        val activity = update.activitiesList.first()
        // Extras come from every activity; activities without a dalnotix payload are dropped.
        val extras = update.activitiesList.mapNotNull { it.dalnotix?.extra }
        val courseIds = extras.mapNotNull { it.assignedCourseId }
        // The authored course id is the first non-null one among the extras, or empty when none
        // has it. The assignment ids gathered above go to the callback along with the verb and
        // this repository.
        coursesApi.findSignOffRequestedCourses(extras.firstNotNullOfOrNull { it.authoredCourseId }.orEmpty(), "", null)
            .enqueue(FetchSignOffCourseAssignmentsCallback(callback, activity.verb.orEmpty(), this, courseIds))
    }

    fun getUserWithUserName(name: String) = UserWithUserNameDataSource(apiService, name)

    fun getOrganizationInfo(organizationId: String, callback: ResultCallback<in OrganizationResponse>) {
        apiService.apiService.getOrganization(organizationId).enqueue(OrganizationInfoCallback(callback))
    }

    fun resetMemberPassword(userId: String, requestBody: RequestBody, callback: ResultCallback<in Response<*>>) {
        apiService.apiService.resetPassword(userId, requestBody).enqueue(ResetMemberPasswordCallback(callback))
    }
    // endregion

    // region teams
    fun getActiveTeamMembersList() = TeamMembersDataSource(apiService)

    fun getTeamMembers(teamId: String, callback: ResultCallback<in List<TeamMember>>) {
        teamsApi.getTeamMembers(teamId).enqueue(TeamMembersCallback(callback))
    }

    fun userAsDraftTeamManager(): DraftTeamMember? = app.apiContext?.account?.let {
        // The current account as a draft member with role "manager", or null when there is no
        // account.
        DraftTeamMember(it.s9id, it.username, it.firstName, it.lastName, "manager")
    }

    fun createTeamAndUpdateMemberships(name: String, memberList: List<DraftTeamMember>, callback: ResultCallback<in TeamWithDraftTeamMemberList>) {
        // The create request carries only the name and the current user id. memberList is not sent
        // here; it is handed to the callback together with this repository.
        teamsApi.createTeam(CreateTeamParam(name, currentUserId().orEmpty()))
            .enqueue(CreateTeamAndUpdateMembershipsCallback(callback, this, memberList))
    }

    fun updateTeamNameAndMemberships(team: DraftTeam, memberList: List<DraftTeamMember>, callback: ResultCallback<in TeamWithDraftTeamMemberList>) {
        // Both team.teamId and team.name must be non-null, because !! throws NullPointerException
        // otherwise.
        teamsApi.updateTeam(team.teamId!!, CreateTeamUpdateParam(team.name!!))
            .enqueue(UpdateTeamNameAndMembershipsCallback(callback, this, memberList))
    }

    fun updateMemberships(team: Team, memberList: List<DraftTeamMember>, callback: ResultCallback<in TeamWithDraftTeamMemberList>) {
        // The callback is given the team whose memberships are sent.
        teamsApi.updateMemberships(team.teamId, memberList.toMembership()).enqueue(UpdateMembershipsCallback(callback, team))
    }

    fun updateMembershipsForNewTeam(team: Team, memberList: List<DraftTeamMember>, callback: ResultCallback<in TeamWithDraftTeamMemberList>) {
        // Sends the same request as updateMemberships; only the callback class differs.
        teamsApi.updateMemberships(team.teamId, memberList.toMembership())
            .enqueue(UpdateMembershipsForNewTeamCallback(callback, team))
    }

    /**
     * Each draft member becomes a TeamUser with its id, role and active flag; an empty list gives
     * an empty membership.
     */
    private fun List<DraftTeamMember>.toMembership() =
        Membership(mapTo(ArrayList()) { TeamUser(it.userId, it.role, it.active) })

    /**
     * Uses the teamsApi passed in, not the property. nextUrl goes in the slot that the first
     * request in fetchLearningUserContext leaves null. teamList and data are passed on to the
     * callback.
     */
    fun fetchMoreTeams(teamsApi: TeamsApi, data: MutableLiveData<Resource<*>>, teamList: MutableList<Team>, nextUrl: String) {
        teamsApi.getUserTeams(currentUserId().orEmpty(), MANAGING_ROLES, nextUrl, null)
            .enqueue(FetchMoreTeamsCallback(data, this, teamsApi, teamList))
    }

    fun getActiveTeamCourses(teamId: String?): LiveData<Listing<PagedList<TeamCourse>>> {
        // Each call builds its own factory, so two callers never share data sources.
        val factory = ActiveTeamCoursesDataSourceFactory(apiService, networkExecutor, teamId)
        val source = factory.teamCoursesLiveDataSource
        // MutableLiveData only wraps the Listing so it can be returned as LiveData. Through
        // switchMap, the state LiveData follow the factory's current data source, so after an
        // invalidation they track the new source instead of the old one.
        return MutableLiveData(
            Listing(
                LivePagedListBuilder(factory, PAGE_SIZE).setFetchExecutor(networkExecutor).build(),
                source.switchTo(ActiveTeamCoursesIsEmpty),
                source.switchTo(ActiveTeamCoursesNetworkState),
                source.switchTo(ActiveTeamCoursesInitialLoad),
                InvalidateActiveTeamCourses(factory),
                RetryActiveTeamCourses(factory),
            )
        )
    }

    fun getCompletedTeamCourses(teamId: String?): LiveData<Listing<PagedList<TeamCourse>>> {
        // Built the same way as getActiveTeamCourses, with the completed-courses factory and its
        // own selectors.
        val factory = CompletedTeamCoursesDataSourceFactory(apiService, networkExecutor, teamId)
        val source = factory.teamCoursesLiveDataSource
        return MutableLiveData(
            Listing(
                LivePagedListBuilder(factory, PAGE_SIZE).setFetchExecutor(networkExecutor).build(),
                source.switchTo(CompletedTeamCoursesIsEmpty),
                source.switchTo(CompletedTeamCoursesNetworkState),
                source.switchTo(CompletedTeamCoursesRefreshState),
                InvalidateCompletedTeamCourses(factory),
                CompletedTeamCoursesRetry(factory),
            )
        )
    }

    fun getTeamCourse(teamCourseData: TeamCourseData, callback: ResultCallback<in TeamCourse>) {
        // Queries by the data's authored course id, state and team id, with an empty last
        // argument; teamCourseData is passed on to the callback.
        coursesApi.findAssignedCourses(teamCourseData.authoredCourseId, teamCourseData.state, teamCourseData.teamId, null, "")
            .enqueue(TeamCourseCallback(callback, teamCourseData))
    }

    fun getManagerDataSource(teamCourse: TeamCourse) = ManagerDataSource(apiService, teamCourse)
    // endregion

    // region assign course
    fun createAssignedCourseCall(list: List<CreateCourseAssignmentParams>) = CreateAssignCourseDataSource(apiService, list)

    fun fetchPublishedCourses(
        start: String?,
        completeListPublishedCourses: ArrayList<PublishedCourse> = arrayListOf(),
        callback: ResultCallback<in List<PublishedCourse>>,
    ) {
        // A null start and a missing organization id are sent as empty strings. Results go into
        // completeListPublishedCourses, a new list per call unless one is passed, and the callback
        // receives it together with this repository.
        coursesApi.findPublishedCourses(start.orEmpty(), null, app.apiContext?.site?.organizationId.orEmpty())
            .enqueue(FetchPublishedCoursesCallback(callback, completeListPublishedCourses, this))
    }
    // endregion

    // region learning user context
    fun checkTeamsFeatureStatus(orgFeatures: OrgFeaturesLiveData): LiveData<Resource<TeamsFeatureStatus>> =
        orgFeatures.map(CheckTeamsFeatureStatus)

    /**
     * Asks the server what the user may do on the training tab (assign courses, supervise, manage or
     * administer teams, field reporting) and posts the combined [LearningUserContext] to [target]
     * once every answer is in.
     */
    fun fetchLearningUserContext(target: MediatorLiveData<Resource<LearningUserContext>>, orgFeatures: OrgFeaturesLiveData) {
        // Empty when logged out; the requests are still sent.
        val userId = currentUserId().orEmpty()
        // Four of the six inputs start as Loading, so the merge returns null until their callbacks
        // replace them.
        val hasCourses = MutableLiveData<Resource<*>>(Resource.Loading<Any>())
        val supervisor = MutableLiveData<Resource<*>>(Resource.Loading<Any>())
        val role = MutableLiveData<Resource<*>>(Resource.Loading<Any>())
        val admin = MutableLiveData<Resource<*>>(Resource.Loading<Any>())
        // These two are derived from orgFeatures and only compute once observed, which happens
        // when target adds them as sources.
        val teamsStatus = orgFeatures.map(CheckTeamsFeatureStatus)
        val fieldReporting = orgFeatures.map(CheckFieldReportingFeatureStatus)
        // A published-course query with 1 as its second argument; its callback writes to
        // hasCourses.
        coursesApi.findPublishedCourses("", 1, app.apiContext?.site?.organizationId.orEmpty())
            .enqueue(CheckUserHasCoursesToAssignCallback(hasCourses))
        coursesApi.findAuthoredAssignedCourses("", 1, "").enqueue(CheckUserIsCourseSupervisorOrManagerCallback(supervisor))
        // The empty list and this repository go to the callback, the same kind of arguments that
        // fetchMoreTeams passes.
        teamsApi.getUserTeams(userId, MANAGING_ROLES, null, null)
            .enqueue(CheckTeamsRoleCallback(role, this, teamsApi, mutableListOf()))
        teamsApi.getRoles(userId).enqueue(CheckAdminStatusCallback(admin))
        // The order of this list does not matter, because combineLearningUserContextData receives
        // the sources by name.
        val sources = listOf(hasCourses, supervisor, role, admin, teamsStatus, fieldReporting)
        // Loading is set before any source is attached, so observers see a value at once.
        target.value = Resource.Loading()
        for (source in sources) {
            // Every emission from any source re-runs the merge. While the merge returns null,
            // target keeps its last value, which is Loading at first.
            target.addSource(source) {
                combineLearningUserContextData(hasCourses, supervisor, role, admin, teamsStatus, fieldReporting)
                    ?.let { target.value = it }
            }
        }
    }

    /**
     * The [LearningUserContext] once all six answers are in, an error if one failed, and null
     * while some are still loading.
     */
    @Suppress("UNCHECKED_CAST")
    fun combineLearningUserContextData(
        userHasCoursesToAssign: LiveData<*>,
        supervisorOrManagerStatus: LiveData<*>,
        teamsFeatureRole: LiveData<*>,
        teamAdminStatus: LiveData<*>,
        teamsFeatureStatus: LiveData<*>,
        fieldReportingStatus: LiveData<*>,
    ): Resource<LearningUserContext>? {
        // The order of this list fixes the indices used below: 0 courses to assign, 1 supervisor
        // or manager, 2 team role, 3 admin, 4 teams feature, 5 field reporting. A value that is
        // unset or is not a Resource becomes null.
        val values = listOf(
            userHasCoursesToAssign, supervisorOrManagerStatus, teamsFeatureRole,
            teamAdminStatus, teamsFeatureStatus, fieldReportingStatus
        ).map { it.value as? Resource<*> }
        // An error wins even while other sources are loading: role Error("x") with admin still
        // Loading returns Error("x"). A null message becomes "error".
        values.firstOrNull { it is Resource.Error }?.let { return Resource.Error(it.message ?: "error") }
        // Null here also covers sources that have not emitted yet.
        if (values.any { it !is Resource.Success }) return null
        // Fields are passed in the constructor's order, not the list's, so the indices jump. Each
        // cast throws ClassCastException if a source's data has another type.
        return Resource.Success(
            LearningUserContext(
                values[4]!!.data as TeamsFeatureStatus,
                values[3]!!.data as TeamsFeatureAdminStatus,
                values[2]!!.data as TeamsFeatureRole,
                values[0]!!.data as UserHasCoursesToAssign,
                values[1]!!.data as SupervisorOrManagerStatus,
                values[5]!!.data as FieldReportingFeatureStatus,
            )
        )
    }
    // endregion

    // region alerts read state
    /** Marks an alert read in the critical and/or team feed, as the alerts repository does. */
    fun storeCriticalReadId(id: String, type: NotificationType? = null) =
        AlertsRepository(apiService, app.appConfig, sharedPreferenceStorage, app.library, app).storeCriticalReadId(id, type)

    /**
     * Concatenates groupId onto the stored string as is: a stored "ab" plus "cd" gives "abcd". A
     * missing value starts from an empty string.
     */
    fun storeSignOffAlertGroupId(groupId: String) {
        sharedPreferenceStorage.groupIdForSignOffAlerts = sharedPreferenceStorage.groupIdForSignOffAlerts.orEmpty() + groupId
    }
    // endregion

    /** The LiveData that [select] picks from the current data source, typed as the source declares it. */
    @Suppress("UNCHECKED_CAST")
    private fun <S, T> LiveData<S>.switchTo(select: (S) -> LiveData<*>): LiveData<T> = switchMap { select(it) as LiveData<T> }

    /**
     * The roles sent with every getUserTeams call in this class, both the first request and
     * fetchMoreTeams.
     */
    companion object {
        private val MANAGING_ROLES = listOf("manager", "supervisor")
    }
}
