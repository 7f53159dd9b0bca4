/*
 * Keeps the alert screens' state and data in one place. It stores sets of read, seen and trainer
 * sign-off ids for each feed type in user preferences, and it marks and pages Stream notification
 * feeds. It also fetches courses, assignee profiles, notices and teams through Retrofit. Each
 * store method reads the current set from a preference-backed LiveData, adds or removes ids, and
 * writes the new set back through UserPreferences. A feed fetch runs loadStreamClient, then a
 * first enriched page carrying a marker built by createCustomMarker, then older pages until an
 * empty batch, and finally getSegmentedNotificationsData, which also trims the stored seen ids.
 */
package com.dalnotix.android.axis.alerts.repository

import com.dalnotix.android.AppServices
import com.dalnotix.android.api.NodeHttpException
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.ReadStatus
import com.dalnotix.android.axis.alerts.SegmentedNotificationData
import com.dalnotix.android.axis.alerts.StreamActivity
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.alerts.UpdateWithSeenState
import com.dalnotix.android.axis.learning.inkdocCookieForUrl
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.home.getTocUrl
import com.dalnotix.android.library.Library
import com.dalnotix.android.utils.AlertsManager
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.MultiGetResponse
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Notice
import com.dalnotix.api.Team
import com.dalnotix.s9object.User
import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.fasterxml.jackson.databind.ObjectMapper
import io.getstream.core.models.NotificationGroup
import io.getstream.core.models.PaginatedNotificationGroup
import java.net.URI
import app.liveview.RemoteDataLoader
import io.getstream.cloud.CloudClient
import io.getstream.cloud.CloudNotificationFeed
import io.getstream.core.options.ActivityMarker
import io.getstream.core.options.Filter
import io.getstream.core.utils.DefaultOptions
import app.prefs.UserPreferences
import api.service.DalnotixApiClient
import api.service.TeamsApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every remote call made through these dependencies reports back through a ResultCallback or a
 * suspend return, and no value is cached here. The one cached state is the id sets held by
 * sharedPreferenceStorage.
 */
internal class AlertsRepository(
    private val apiService: DalnotixApiClient,
    private val alertsManager: AlertsManager,
    private val sharedPreferenceStorage: UserPreferences,
    private val library: Library,
    private val app: AppServices,
) : DalnotixRepository {
    /**
     * These are LiveData views of the stored id sets. Every reader below takes .value and uses an
     * empty set when that value is null, so a key that was never stored acts like an empty set.
     */
    private val readTeamAlerts = sharedPreferenceStorage.getReadTeamAlertsLiveData()
    private val readSelfAlerts = sharedPreferenceStorage.getReadSelfAlertsLiveData()
    private val readCriticalAlerts = sharedPreferenceStorage.getReadCriticalAlertsLiveData()
    private val seenCriticalAlerts = sharedPreferenceStorage.getSeenCriticalAlertsLiveData()
    private val seenTeamAlerts = sharedPreferenceStorage.getSeenTeamAlertsLiveData()
    /**
     * The two trainer sign-off sets hold ids with every hyphen removed, as written by
     * storeSignOffAlertReadIds and storeCriticalReadId. The read sets keep ids exactly as given.
     */
    private val teamFeedTrainerSignOffAlerts = sharedPreferenceStorage.getTeamFeedTrainerSignOffAlertsLiveData()
    private val criticalFeedTrainerSignOffAlerts = sharedPreferenceStorage.getCriticalFeedTrainerSignOffAlertsLiveData()
    private val groupSignOffIds = sharedPreferenceStorage.getGroupIdForSignOffAlertsLiveData()

    /**
     * This falls back to an empty string when there is no API context or site, so callers such as
     * getTocDataSource always get a non-null slug.
     */
    val slug
        get() = app.apiContext?.site?.slug ?: ""

    val criticalSeenIds: Set<String>
        get() = seenCriticalAlerts.value ?: emptySet()

    /**
     * This is null if the store, the context or the endpoint is missing. getTocDataSource passes
     * it to getTocUrl as it is, null included.
     */
    val readEndpoint: URI?
        get() {
            val apiContextStore = apiService.apiContextStore
            val apiContext = apiContextStore?.apiContext
            return apiContext?.endpoint?.readEndpoint
        }

    /**
     * The access token may be null here, for example with no API context; inkdocCookieForUrl
     * receives it unchanged.
     */
    fun cookieForUrl(url: String): String? {
        val apiContextStore = apiService.apiContextStore
        val apiContext = apiContextStore?.apiContext
        val accessToken = apiContext?.accessTokenContainer?.accessToken
        return inkdocCookieForUrl(url, accessToken)
    }

    val signOffAlertsGroupIds: Set<String> get() = groupSignOffIds.value ?: emptySet()

    val storedTeamFeedTrainerSignOffAlerts: Set<String> get() = teamFeedTrainerSignOffAlerts.value ?: emptySet()

    fun removeTeamFeedStoredTrainerSignOffAlerts() {
        sharedPreferenceStorage.teamFeedTrainerSignOffAlerts = emptySet()
    }

    val storedCriticalFeedTrainerSignOffAlerts: Set<String> get() = criticalFeedTrainerSignOffAlerts.value ?: emptySet()

    fun removeCriticalFeedStoredTrainerSignOffAlerts() {
        sharedPreferenceStorage.criticalFeedTrainerSignOffAlerts = emptySet()
    }

    val teamsSeenIds: Set<String> get() = seenTeamAlerts.value ?: emptySet()

    /**
     * This is true only when the library returns a bundle for this exact history id.
     */
    fun isBundleAvailable(bundleHistoryId: String): Boolean = library.getBundle(bundleHistoryId) != null

    /**
     * This replaces the whole stored set, where storeCriticalSeenIds adds one id.
     * updateListWithSeenState calls it to trim the set down to still-pending alerts.
     */
    fun updateCriticalSeenIds(readIds: Set<String>) {
        sharedPreferenceStorage.seenCriticalAlerts = readIds
    }

    /**
     * Like updateCriticalSeenIds, this overwrites the set. Passing an empty set clears every
     * stored team seen id.
     */
    fun updateTeamsSeenIds(seenIds: Set<String>) {
        sharedPreferenceStorage.seenTeamAlerts = seenIds
    }

    /**
     * The new value is the current set plus one id, so storing an id already present leaves the
     * set as it was.
     */
    fun storeCriticalSeenIds(seenId: String) {
        val currentSet = seenCriticalAlerts.value ?: emptySet()
        sharedPreferenceStorage.seenCriticalAlerts = currentSet + seenId
    }

    fun storeTeamSeenIds(seenId: String) {
        val currentSet = seenTeamAlerts.value ?: emptySet()
        sharedPreferenceStorage.seenTeamAlerts = currentSet + seenId
    }

    /**
     * The when covers all three types and has no else branch, so adding a NotificationType makes
     * this fail to compile until the new type is handled.
     */
    fun getReadIds(type: NotificationType): Set<String> {
        return when (type) {
            NotificationType.TEAM -> readTeamAlerts.value ?: emptySet()
            NotificationType.CRITICAL -> readCriticalAlerts.value ?: emptySet()
            NotificationType.SELF -> readSelfAlerts.value ?: emptySet()
        }
    }

    fun removeSignOffAlertsGroupIds() {
        sharedPreferenceStorage.groupIdForSignOffAlerts = emptySet()
    }

    /**
     * This stores a batch of ids in two forms: the read set gets them as given, and the sign-off
     * set gets them with hyphens removed. For example, ids {"a-1"} with TEAM add "a-1" to
     * readTeamAlerts and "a1" to teamFeedTrainerSignOffAlerts. SELF reaches the else branch and
     * stores nothing. All current sets are read before the branch, even the ones that branch will
     * not write.
     */
    fun storeSignOffAlertReadIds(
        ids: Set<String>,
        type: NotificationType,
    ) {
        val alertReadIds = readCriticalAlerts.value ?: emptySet()
        val teamAlertReadIds = readTeamAlerts.value ?: emptySet()
        val teamAlertSignOffIds = teamFeedTrainerSignOffAlerts.value ?: emptySet()
        // map returns a List, but adding it to a Set drops duplicates. Two ids that differ only by
        // hyphens, such as "a-1" and "a1", collapse into one sign-off entry.
        val signOffIds = ids.map { it.replace("-", "") }
        val currentSet = criticalFeedTrainerSignOffAlerts.value ?: emptySet()
        when (type) {
            NotificationType.TEAM -> {
                sharedPreferenceStorage.teamFeedTrainerSignOffAlerts = teamAlertSignOffIds + signOffIds
                sharedPreferenceStorage.readTeamAlerts = teamAlertReadIds + ids
            }
            NotificationType.CRITICAL -> {
                sharedPreferenceStorage.readCriticalAlerts = alertReadIds + ids
                sharedPreferenceStorage.criticalFeedTrainerSignOffAlerts = currentSet + signOffIds
            }
            else -> {}
        }
    }

    /**
     * This adds one id to the read set of the given type. Each branch reads and writes only its
     * own set, so the other feeds' stored ids are left alone.
     */
    fun storeReadId(
        notificationType: NotificationType,
        readId: String,
    ) {
        when (notificationType) {
            NotificationType.TEAM -> {
                val currentSet = readTeamAlerts.value ?: emptySet()
                sharedPreferenceStorage.readTeamAlerts = currentSet + readId
            }
            NotificationType.CRITICAL -> {
                val currentSet = readCriticalAlerts.value ?: emptySet()
                sharedPreferenceStorage.readCriticalAlerts = currentSet + readId
            }
            NotificationType.SELF -> {
                val currentSet = readSelfAlerts.value ?: emptySet()
                sharedPreferenceStorage.readSelfAlerts = currentSet + readId
            }
            else -> {}
        }
    }

    /**
     * This is set subtraction: ids in markedIds that are not stored are ignored, and an empty
     * markedIds rewrites the set unchanged.
     */
    fun removeStoredReadIds(
        notificationType: NotificationType,
        markedIds: Set<String>,
    ) {
        when (notificationType) {
            NotificationType.TEAM -> {
                val storedReadTeamAlerts = readTeamAlerts.value ?: emptySet()
                sharedPreferenceStorage.readTeamAlerts = storedReadTeamAlerts - markedIds
            }
            NotificationType.CRITICAL -> {
                val storedReadCriticalAlerts = readCriticalAlerts.value ?: emptySet()
                sharedPreferenceStorage.readCriticalAlerts = storedReadCriticalAlerts - markedIds
            }
            NotificationType.SELF -> {
                val storedReadSelfAlerts = readSelfAlerts.value ?: emptySet()
                sharedPreferenceStorage.readSelfAlerts = storedReadSelfAlerts - markedIds
            }
            else -> {}
        }
    }

    /**
     * With no type, the id is marked read in both the critical and the team read sets, but its
     * hyphen-free form goes only into the team sign-off set. For example, "x-y" with a null type
     * adds "x-y" to both read sets and "xy" to teamFeedTrainerSignOffAlerts. TEAM and CRITICAL
     * each write only their own pair; SELF stores nothing.
     */
    fun storeCriticalReadId(
        id: String,
        type: NotificationType? = null,
    ) {
        val alertReadIds = readCriticalAlerts.value ?: emptySet()
        val teamAlertReadIds = readTeamAlerts.value ?: emptySet()
        val teamAlertSignOffIds = teamFeedTrainerSignOffAlerts.value ?: emptySet()
        val trimmedId = id.replace("-", "")
        val currentSet = criticalFeedTrainerSignOffAlerts.value ?: emptySet()
        when (type) {
            null -> {
                sharedPreferenceStorage.teamFeedTrainerSignOffAlerts = teamAlertSignOffIds + trimmedId
                sharedPreferenceStorage.readCriticalAlerts = alertReadIds + id
                sharedPreferenceStorage.readTeamAlerts = teamAlertReadIds + id
            }
            NotificationType.TEAM -> {
                sharedPreferenceStorage.teamFeedTrainerSignOffAlerts = teamAlertSignOffIds + trimmedId
                sharedPreferenceStorage.readTeamAlerts = teamAlertReadIds + id
            }
            NotificationType.CRITICAL -> {
                sharedPreferenceStorage.readCriticalAlerts = alertReadIds + id
                sharedPreferenceStorage.criticalFeedTrainerSignOffAlerts = currentSet + trimmedId
            }
            else -> {}
        }
    }

    /**
     * This builds the marker sent with a feed read. markAllRead wins over readIds, and markAllSeen
     * wins over seenIds. Empty sets add nothing, so the marker carries only the operations asked
     * for. For example, readIds {"g1"} with markAllSeen true yields read(g1) plus allSeen, and no
     * explicit seen ids.
     */
    fun createCustomMarker(
        readIds: Set<String>,
        markAllSeen: Boolean,
        seenIds: Set<String> = emptySet(),
        markAllRead: Boolean = false,
    ): ActivityMarker {
        val customMarker = ActivityMarker()
        if (markAllRead) {
            customMarker.allRead()
        } else if (readIds.isNotEmpty()) {
            customMarker.read(readIds)
        }
        if (markAllSeen) {
            customMarker.allSeen()
        } else if (seenIds.isNotEmpty()) {
            customMarker.seen(seenIds)
        }
        return customMarker
    }

    /**
     * The marking is done by requesting the feed's first enriched page with customMarker attached;
     * the groups that come back are thrown away, and success reports true. If the client is null
     * or the feed call returns null, the method returns without invoking callback.
     */
    fun markTeamUpdatesAsRead(
        notificationType: NotificationType,
        customMarker: ActivityMarker,
        callback: ResultCallback<Boolean>,
    ) {
        alertsManager.loadStreamClient(apiService, object : ResultCallback<CloudClient?> {
            override fun onError(message: String) {
                // The message from the client loader is not passed on; callers always see this
                // fixed text.
                callback.onError("Unable to create cloud client")
            }

            override fun onSuccess(result: CloudClient?) {
                // The feed is chosen by the type's slug, so TEAM, CRITICAL and SELF each read and
                // mark their own notification feed.
                val aggregationGroup = result?.notificationFeed(notificationType.slug) ?: return
                val callbackHandle = aggregationGroup.getEnrichedCustomActivities(
                    StreamActivity::class.java,
                    DefaultOptions.DEFAULT_LIMIT,
                    DefaultOptions.DEFAULT_FILTER,
                    customMarker,
                    DefaultOptions.DEFAULT_ENRICHMENT_FLAGS,
                ) ?: return
                // The groups are converted only so the future finishes through typedGroups; they
                // are not used. Only an error changes the callback's outcome.
                callbackHandle.thenApply { it.typedGroups() }.whenComplete { _: List<NotificationGroup<StreamActivity>>?, error: Throwable? ->
                    error?.let {
                        callback.onError(it.message ?: "Unable to fetch notification data")
                        return@whenComplete
                    }
                    callback.onSuccess(true)
                }
            }
        })
    }

    /**
     * This loads every group of a feed. The first page is enriched and carries customMarker; the
     * later pages are fetched by fetchMoreNotificationGroups. The whole list is then split into
     * unread and read for the given verbs, and callback receives it once.
     */
    fun fetchAllNotifications(
        notificationType: NotificationType,
        customMarker: ActivityMarker,
        relevantVerbs: List<String>,
        callback: ResultCallback<SegmentedNotificationData>,
    ) {
        alertsManager.loadStreamClient(apiService, object : ResultCallback<CloudClient?> {
            override fun onError(message: String) {
                callback.onError("Unable to create cloud client")
            }

            override fun onSuccess(result: CloudClient?) {
                val aggregationGroup = result?.notificationFeed(notificationType.slug) ?: return
                val callbackHandle = aggregationGroup.getEnrichedCustomActivities(
                    StreamActivity::class.java,
                    DefaultOptions.DEFAULT_LIMIT,
                    DefaultOptions.DEFAULT_FILTER,
                    customMarker,
                    DefaultOptions.DEFAULT_ENRICHMENT_FLAGS,
                ) ?: return
                callbackHandle.thenApply { it.typedGroups() }.whenComplete { notificationGroups: MutableList<NotificationGroup<StreamActivity>>?, error: Throwable? ->
                    error?.let {
                        callback.onError(it.message ?: "Unable to fetch notification data")
                        return@whenComplete
                    }
                    // An empty first page means there is nothing older to ask for. It also keeps
                    // the empty list away from fetchMoreNotificationGroups, whose cursor needs a
                    // last element.
                    if (notificationGroups!!.isEmpty()) {
                        callback.onSuccess(notificationGroups.getSegmentedNotificationsData(notificationType, relevantVerbs))
                    } else {
                        fetchMoreNotificationGroups(notificationType, aggregationGroup, callback, notificationGroups, relevantVerbs)
                    }
                }
            }
        })
    }

    // Keeps requesting batches and appending them until the feed returns an empty batch.
    internal fun fetchMoreNotificationGroups(
        type: NotificationType,
        feed: CloudNotificationFeed,
        callback: ResultCallback<SegmentedNotificationData>,
        notificationGroups: MutableList<NotificationGroup<StreamActivity>>,
        relevantVerbs: List<String>,
    ) {
        // The cursor is the id of the last (oldest) accumulated group, so each round asks for the
        // groups older than those already held; the list must be non-empty or last() throws.
        val id = notificationGroups.last().id
        // Later pages use getCustomActivities with the default marker, not the caller's marker, so
        // customMarker is sent only with the first request in fetchAllNotifications.
        val remoteCallback = feed.getCustomActivities(
            StreamActivity::class.java,
            DefaultOptions.DEFAULT_LIMIT,
            Filter().idLessThan(id),
            DefaultOptions.DEFAULT_MARKER,
        )
        // Each completion starts at most one further request, so pages are fetched one after
        // another. For example, batches of 3, 3 and then 0 groups leave 6 extra groups in
        // notificationGroups before onSuccess.
        remoteCallback.thenApply { it.typedGroups() }.whenComplete { nextBatch: List<NotificationGroup<StreamActivity>>?, error: Throwable? ->
            error?.let {
                // An error on any page drops every group gathered so far and reports only the
                // message, or an empty string when there is none.
                callback.onError(it.message ?: "")
                return@whenComplete
            }
            if (nextBatch!!.isEmpty()) {
                callback.onSuccess(notificationGroups.getSegmentedNotificationsData(type, relevantVerbs))
            } else {
                notificationGroups.addAll(nextBatch)
                fetchMoreNotificationGroups(type, feed, callback, notificationGroups, relevantVerbs)
            }
        }
    }

    /**
     * Groups are kept only when their first activity's verb is in relevantVerbs; a group with no
     * activities would throw at index 0. The count is the number of unread groups kept, the lists
     * are the unread and read updates, and the batch is the first two unread. For example, 5
     * groups with 4 relevant, 3 of them unread, give a count of 3, 3 unread, 1 read and a batch of
     * 2.
     */
    fun List<NotificationGroup<StreamActivity>>.getSegmentedNotificationsData(
        type: NotificationType,
        relevantVerbs: List<String>,
    ): SegmentedNotificationData {
        val filteredList = this.filter { notification ->
            val verb = notification.activities[0].verb
            relevantVerbs.contains(verb)
        }
        val notifications = filteredList.map {
            Update(
                it.id,
                it.isRead,
                it.isSeen,
                it.group,
                it.actorCount,
                it.updatedAt,
                it.activities,
            )
        }
        // Sorting by a boolean is stable and groupBy keeps encounter order, so each list keeps
        // feed order. Key false holds unread updates and key true holds read ones; a key is absent
        // when it has no entries.
        val readSplit = updateListWithSeenState(notifications, type)
            .sortedWith(compareBy { item -> item.update.read })
            .groupBy { it.update.read }

        // The count comes from the groups' own isRead flags, filtered by verb the same way as the
        // lists.
        val size = filteredList.filter { !it.isRead }.size
        // The batch keeps the seen state worked out by updateListWithSeenState for each of these
        // first two unread updates.
        val perViewTypeNotificationBatch = readSplit[false]?.take(2)
            ?.map { update -> UpdateWithSeenState(update.update, update.seenState) }
        return SegmentedNotificationData(
            type,
            size,
            readSplit[false] ?: emptyList(),
            readSplit[true] ?: emptyList(),
            perViewTypeNotificationBatch ?: emptyList(),
        )
    }

    /**
     * This works out a seen flag for each update: an update counts as seen when it is read or its
     * id is in the trimmed stored seen set. For TEAM and CRITICAL it also writes the trimmed set
     * back to preferences. For example, stored team ids {a, b} with pending sign-off requests b
     * and c become {b}; unread b is then seen and unread c is not. Other types use only the read
     * flag.
     */
    fun updateListWithSeenState(
        list: List<Update>,
        type: NotificationType,
    ): List<UpdateWithSeenState> {
        val emptyList: List<Update> = emptyList()
        return when (type) {
            NotificationType.TEAM -> {
                val groupListByReadAndSeenStatus = list.groupBy {
                    it.readStatus()
                }
                // Only pending updates whose first verb is one of the two remote sign-off request
                // verbs can keep a stored team seen id. All other ids are dropped from the stored
                // set.
                val groupEventCreatorData = groupListByReadAndSeenStatus[ReadStatus.PENDING]?.filter {
                    val verb = it.activitiesList[0].verb
                    verb == "course:step-remote-sign-off-requested" || verb == "course:remote-sign-off-requested"
                } ?: emptyList()

                val teamSeenIds = teamsSeenIds
                val seenIdsToUse = groupEventCreatorData.map { it.id }
                // When nothing is stored, nothing is written back, and every update's seen flag
                // equals its read flag.
                val updatedSetOfTeamSeenIds = if (teamSeenIds.isNotEmpty()) {
                    teamSeenIds.filter { seenIdsToUse.contains(it) }.toSet().also { updateTeamsSeenIds(it) }
                } else {
                    emptySet()
                }
                list.map { UpdateWithSeenState(it, updatedSetOfTeamSeenIds.contains(it.id) || it.read) }
            }
            NotificationType.CRITICAL -> {
                // Only updates whose first activity is marked critical decide which seen ids
                // survive. An update with no such extra data counts as not critical. The result
                // below still covers the full list.
                val criticalFilteredList = list.filter { it.activitiesList[0].dalnotix?.extra?.isCritical ?: false }

                val groupListByReadAndSeenStatus = criticalFilteredList.groupBy {
                    it.readStatus()
                }
                val pendingReadFilteredList = groupListByReadAndSeenStatus[ReadStatus.PENDING] ?: emptyList()

                val criticalSeenIds = criticalSeenIds
                val seenIdsToUse = pendingReadFilteredList.map { it.id }
                val updatedSetOfCriticalSeenIds = if (criticalSeenIds.isNotEmpty()) {
                    criticalSeenIds.filter { seenIdsToUse.contains(it) }.toSet().also { updateCriticalSeenIds(it) }
                } else {
                    emptySet()
                }
                list.map { UpdateWithSeenState(it, updatedSetOfCriticalSeenIds.contains(it.id) || it.read) }
            }
            else -> list.map { UpdateWithSeenState(it, it.read) }
        }
    }

    /**
     * A NodeHttpException delivered to onFailure is reported as success with null, which callers
     * must treat as "no course". Any other failure gives a fixed error. A non-successful response
     * reports its error body text, or "error" when there is none.
     */
    fun getSingleCourse(
        courseId: String,
        callback: ResultCallback<CourseAssignment?>,
    ) {
        apiService.coursesApi.getTeamAssignedCourse(
            courseId,
            null,
        ).enqueue(
            object : Callback<NodeResponse<CourseAssignment>> {
                override fun onFailure(
                    call: Call<NodeResponse<CourseAssignment>>,
                    t: Throwable,
                ) {
                    if (t is NodeHttpException) {
                        callback.onSuccess(null)
                        return
                    } else {
                        callback.onError("Failed to get Course")
                    }
                }

                override fun onResponse(
                    call: Call<NodeResponse<CourseAssignment>>,
                    response: Response<NodeResponse<CourseAssignment>>,
                ) {
                    if (response.isSuccessful) {
                        callback.onSuccess(response.body()?.result)
                    } else {
                        callback.onError(response.errorBody()?.string() ?: "error")
                    }
                }
            },
        )
    }

    /**
     * This calls the same endpoint as getSingleCourse and treats NodeHttpException the same way. A
     * non-successful response is reported as just its HTTP status code in text.
     */
    fun getAssignedCourse(
        assignedCourseId: String,
        callback: ResultCallback<CourseAssignment?>,
    ) {
        apiService.coursesApi.getTeamAssignedCourse(
            assignedCourseId,
            null,
        ).enqueue(
            object : Callback<NodeResponse<CourseAssignment>> {
                override fun onFailure(
                    call: Call<NodeResponse<CourseAssignment>>,
                    t: Throwable,
                ) {
                    if (t is NodeHttpException) {
                        callback.onSuccess(null)
                        return
                    } else {
                        callback.onError("Failed to get CourseAssignment")
                    }
                }

                override fun onResponse(
                    call: Call<NodeResponse<CourseAssignment>>,
                    response: Response<NodeResponse<CourseAssignment>>,
                ) {
                    if (response.isSuccessful) {
                        callback.onSuccess(response.body()?.result)
                    } else {
                        callback.onError("${response.code()}")
                    }
                }
            },
        )
    }

    /**
     * This fetches the assignee and assigner profiles in one multi-get, then pairs each assignment
     * with them. groupBy keys give distinct ids in first-seen order. For example, (u1 by m1) and
     * (u2 by m1) request [u1, u2, m1]. An id that appears both as an assignee and as an assigner
     * is requested twice.
     */
    internal fun fetchCourseAssigneesData(
        courseAssignments: List<CourseAssignment>,
        callback: ResultCallback<List<TeamCourseAssignee>>,
    ) {
        val assigneeIds = courseAssignments.groupBy { it.assigneeId }.keys.toList()
        val assignerIds = courseAssignments.groupBy { it.assignedBy }.keys.toList()
        val profileIds = listOf(assigneeIds, assignerIds).flatten()
        // The request asks for entities of type "profile", which must match the key read back from
        // the response below.
        val query = MultiGetQuery("profile", profileIds, null, null, mapOf("showFull" to "false"))
        apiService.apiService
            .getUsers(query.getBody())
            .enqueue(
                object : Callback<MultiGetResponse<User>> {
                    override fun onFailure(
                        call: Call<MultiGetResponse<User>>,
                        t: Throwable,
                    ) {
                        callback.onError(t.message ?: "unknown err")
                    }

                    override fun onResponse(
                        call: Call<MultiGetResponse<User>>,
                        response: Response<MultiGetResponse<User>>,
                    ) {
                        if (response.isSuccessful) {
                            // A missing body, result or "profile" entry throws here instead of
                            // reaching callback.onError.
                            val allUserProfiles = response.body()!!.result!!["profile"]!!

                            // The lookup is keyed by each profile's userId, so it matches both
                            // assigneeId and assignedBy. A later duplicate userId replaces an
                            // earlier one.
                            val userLookup = allUserProfiles.values.associate { it.result?.userId to it.result }

                            // Assignments whose assignee has no profile are dropped. A missing
                            // assigner profile only leaves assignerDetails null.
                            callback.onSuccess(
                                courseAssignments.filter { userLookup[it.assigneeId] != null }
                                    .map {
                                        TeamCourseAssignee(
                                            userDetails = userLookup[it.assigneeId]!!,
                                            assignerDetails = userLookup[it.assignedBy],
                                            courseAssignment = it,
                                        )
                                    },
                            )
                        } else {
                            // This gives the string form of the error body object, not its
                            // content.
                            callback.onError(
                                "${response.errorBody()}",
                            )
                        }
                    }
                },
            )
    }

    /**
     * This is a single request for up to HOME_PAGE_SIZE notices, returned in the order received. A
     * null result becomes an empty list.
     */
    suspend fun getSortedFeaturedContent(): List<FeaturedContent> =
        apiService.noticeApi.getNotices(null, HOME_PAGE_SIZE, null).result ?: emptyList()

    /**
     * The Pager calls its factory for every new PagingSource, for example after an invalidation,
     * so each load sequence starts from a fresh SortedFeaturedContentDataSource. pageSize sets the
     * Paging page size.
     */
    fun sortedFeaturedContent(
        sortType: SortedFeaturedContentQuery,
        pageSize: Int,
    ) =
        Pager(PagingConfig(pageSize)) {
            SortedFeaturedContentDataSource(apiService, sortType)
        }.flow

    /**
     * On success, callback receives the HTTP status code, not the notice.
     */
    fun markNoticeAsRead(
        noticeId: String,
        callback: ResultCallback<Int>,
    ) {
        apiService.noticeApi.markNoticeRead(noticeId, "")
            .enqueue(
                object : Callback<Void> {
                    override fun onFailure(
                        call: Call<Void>,
                        t: Throwable,
                    ) {
                        callback.onError(t.message ?: "Notice Read Status Failed ")
                    }

                    override fun onResponse(
                        call: Call<Void>,
                        response: Response<Void>,
                    ) {
                        if (response.isSuccessful) {
                            callback.onSuccess(response.code())
                        } else {
                            callback.onError("error code: ${response.code()}")
                        }
                    }
                },
            )
    }

    /**
     * Both callbacks are empty, so neither the outcome nor any error of this request reaches the
     * caller.
     */
    fun markNoticeAsSeen(noticeId: String) {
        apiService.noticeApi.markNoticesSeen(mutableListOf(noticeId))
            .enqueue(
                object : Callback<Void> {
                    override fun onFailure(
                        call: Call<Void>,
                        t: Throwable,
                    ) {
                    }

                    override fun onResponse(
                        call: Call<Void>,
                        response: Response<Void>,
                    ) {
                    }
                },
            )
    }

    /**
     * This gathers every active notice by following paging.next. Each page is appended to the same
     * notices list, which is then passed into the recursive call. For example, pages of 20 and
     * then 5, with the second having no next key, give 25 notices in a single onSuccess. A failure
     * on any page drops what was gathered.
     */
    fun getNoticeList(
        loadSize: Int,
        pageStart: String?,
        notices: ArrayList<Notice> = ArrayList(),
        callback: ResultCallback<ArrayList<Notice>>,
    ) {
        apiService.noticeApi
            .getActiveNotices(
                loadSize,
                pageStart,
            ).enqueue(
                object : Callback<NodeResponse<List<Notice>>> {
                    override fun onFailure(
                        call: Call<NodeResponse<List<Notice>>>,
                        t: Throwable,
                    ) {
                        callback.onError(t.message ?: "Loading Notices Failed")
                    }

                    override fun onResponse(
                        call: Call<NodeResponse<List<Notice>>>,
                        response: Response<NodeResponse<List<Notice>>>,
                    ) {
                        if (response.isSuccessful) {
                            val nextPageKey = response.body()?.paging?.next
                            // A successful response with a missing body or result throws here
                            // instead of reporting through callback.
                            notices.addAll(response.body()?.result!!)
                            if (nextPageKey != null) {
                                getNoticeList(loadSize, nextPageKey, notices, callback)
                            } else {
                                callback.onSuccess(notices)
                            }
                        } else {
                            callback.onError("error code: ${response.code()}")
                        }
                    }
                },
            )
    }

    suspend fun getFeaturedContentItem(noticeId: String): FeaturedContent? =
        apiService.noticeApi.getNotice(noticeId).result

    /**
     * Both readEndpoint and slug are read at call time, so the URL reflects the API context
     * current at that moment, including a null endpoint or an empty slug.
     */
    fun getTocDataSource(bundleHistoryId: String?): RemoteDataLoader {
        val url = getTocUrl(bundleHistoryId, readEndpoint, slug)
        return RemoteDataLoader(apiService, url)
    }

    /**
     * This is null when the library has no bundle for the id, the same test used by
     * isBundleAvailable.
     */
    fun getTitle(bundleHistoryId: String): String? = library.getBundle(bundleHistoryId)?.title

    /**
     * This finds teamId among the current user's teams, queried with the roles manager and
     * supervisor. The first page is searched here; if the team is not there and a next key exists,
     * fetchMoreTeams continues. If no page holds the team, the callback receives success with
     * null. Having no user id, a failure and a non-successful response all give the same error
     * text.
     */
    fun fetchTeamWithRole(
        teamId: String,
        callback: ResultCallback<Team?>,
    ) {
        val userId = currentUserId()
        if (userId == null) {
            callback.onError("Fetch team with role failed")
            return
        }
        // The teams API comes from the AppServices singleton, not from apiService, and is passed
        // to fetchMoreTeams so every page uses the same client.
        val teamsApi = AppServices.getInstance().defaultProvider.teamsApi
        teamsApi.getUserTeams(
            userId,
            listOf(
                "manager",
                "supervisor",
            ),
            null,
            null,
        ).enqueue(
            object : Callback<NodeResponse<List<Team>>> {
                override fun onFailure(
                    call: Call<NodeResponse<List<Team>>>,
                    t: Throwable,
                ) {
                    callback.onError("Fetch team with role failed")
                }

                override fun onResponse(
                    call: Call<NodeResponse<List<Team>>>,
                    response: Response<NodeResponse<List<Team>>>,
                ) {
                    if (response.isSuccessful) {
                        val team = response.body()?.result?.firstOrNull { it.teamId == teamId }
                        if (team != null) {
                            callback.onSuccess(team)
                        } else {
                            val next = response.body()?.paging?.next
                            if (next != null) {
                                fetchMoreTeams(teamsApi, teamId, userId, callback, next)
                            } else {
                                callback.onSuccess(null)
                            }
                        }
                    } else {
                        callback.onError("Fetch team with role failed")
                    }
                }
            },
        )
    }

    /**
     * This is null when there is no API context or account, which fetchTeamWithRole reports as an
     * error.
     */
    fun currentUserId(): String? = app.apiContext?.account?.s9id

    /**
     * This is the paging step of fetchTeamWithRole: next is passed as the page key, and the
     * recursion continues until the team is found or a page has no next key.
     */
    fun fetchMoreTeams(
        teamsApi: TeamsApi,
        teamId: String,
        userId: String,
        callback: ResultCallback<Team?>,
        next: String,
    ) {
        teamsApi.getUserTeams(
            userId,
            listOf(
                "manager",
                "supervisor",
            ),
            next,
            null,
        ).enqueue(
            object : Callback<NodeResponse<List<Team>>> {
                override fun onFailure(
                    call: Call<NodeResponse<List<Team>>>,
                    t: Throwable,
                ) {
                    callback.onError("Fetch team with role failed")
                }

                override fun onResponse(
                    call: Call<NodeResponse<List<Team>>>,
                    response: Response<NodeResponse<List<Team>>>,
                ) {
                    if (response.isSuccessful) {
                        val nextPageKey = response.body()?.paging?.next
                        val team = response.body()?.result?.firstOrNull { it.teamId == teamId }
                        if (team != null) {
                            callback.onSuccess(team)
                        } else {
                            if (nextPageKey != null) {
                                fetchMoreTeams(teamsApi, teamId, userId, callback, nextPageKey)
                            } else {
                                callback.onSuccess(null)
                            }
                        }
                    } else {
                        callback.onError("Fetch team with role failed")
                    }
                }
            },
        )
    }

    /**
     * HOME_PAGE_SIZE is the limit passed by getSortedFeaturedContent.
     */
    companion object {
        const val TAG = "AlertsRepository"
        const val PRIORITY_COLUMN_NAME = "priority"
        const val URGENT_PRIORITY = "urgent"
        const val HOME_PAGE_SIZE = 100
    }
}

/**
 * One mapper is reused for every conversion in typedGroups, so results from every feed request go
 * through the same conversion.
 */
private val streamActivityMapper = ObjectMapper()

/**
 * stream-java 3.7 hands back the activities of a paginated notification page as maps; this binds
 * each one to [StreamActivity], keeping the group's fields.
 */
@Suppress("UNCHECKED_CAST")
private fun PaginatedNotificationGroup<StreamActivity>.typedGroups(): MutableList<NotificationGroup<StreamActivity>> =
    results.map { group ->
        val activities = (group.activities as List<Any?>).map { streamActivityMapper.convertValue(it, StreamActivity::class.java) }
        // Arguments are positional and the pairs createdAt/updatedAt and isSeen/isRead share their
        // types, so reordering them would swap values without any compile error.
        NotificationGroup(group.id, group.group, activities, group.actorCount, group.createdAt, group.updatedAt, group.isSeen, group.isRead)
    }.toMutableList()
