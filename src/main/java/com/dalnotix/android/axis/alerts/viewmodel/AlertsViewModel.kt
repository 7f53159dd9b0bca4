/*
 * Keeps the state of the alerts and home screens in LiveData: the user's own and team notification
 * feeds, critical sign-off approvals, course-assigned alerts, notices and featured content, each
 * with its own network state. Fetch methods mark a feed LOADING, call the repository with a
 * callback, and then post either the result with LOADED or an error. The init block wires
 * MediatorLiveData values that merge these sources, such as the unread count, the pending or
 * completed view chosen by the toggle status, and the approvals tab list that puts local UGC items
 * before network ones. Click handlers record read or seen ids in the repository and emit one-shot
 * navigation events. The next fetch turns the stored read ids into a marker and removes them from
 * storage only after the service call succeeds.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import android.util.DisplayMetrics
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.coaching.AppStorageProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.ActivityNavigationDestination
import com.dalnotix.android.axis.alerts.ActivitySelected
import com.dalnotix.android.axis.alerts.AlertFeatures
import com.dalnotix.android.axis.alerts.ApprovalsSeenStateData
import com.dalnotix.android.axis.alerts.MyStreamEvent
import com.dalnotix.android.axis.alerts.NoticeUpdateItem
import com.dalnotix.android.axis.alerts.NoticeUpdateSelected
import com.dalnotix.android.axis.alerts.NotificationData
import com.dalnotix.android.axis.alerts.NotificationSummary
import com.dalnotix.android.axis.alerts.combineAlertData
import com.dalnotix.android.axis.alerts.combineReadCount
import com.dalnotix.android.axis.alerts.getCompletedData
import com.dalnotix.android.axis.alerts.getPendingData
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.NotificationsFeature
import com.dalnotix.android.axis.alerts.ReadStatus
import com.dalnotix.android.axis.alerts.SegmentedNotificationData
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.alerts.UpdateWithSeenState
import com.dalnotix.android.axis.alerts.getSummaryData
import com.dalnotix.android.axis.alerts.getRelevantVerbs
import com.dalnotix.android.axis.alerts.MyStreamEventMap
import com.dalnotix.android.axis.alerts.MyStreamSignOffEventEventMap
import com.dalnotix.android.axis.alerts.TeamStreamEventMap
import com.dalnotix.android.axis.alerts.TeamSignOffStreamEventMap
import com.dalnotix.android.axis.alerts.toNoticeUpdateItem
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.notices.NoticesSummary
import com.dalnotix.android.axis.notices.NoticesUtils
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.notifications.LocalNotificationsManager
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.home.FeaturedContentState
import com.dalnotix.android.home.HomeUtils
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.FieldReportCourseDetails
import com.dalnotix.api.Notice
import com.dalnotix.api.Team
import io.getstream.core.utils.DefaultOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The constructor is internal, so only the companion's factory and code in this module can build
 * it. orgDataLiveData is not kept as a field; it serves only to derive
 * homeCourseAssignedAsCriticalAlert.
 */
class AlertsViewModel internal constructor(
    internal val repository: AlertsRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val contentStatusRepository: LibraryContentRepository,
    val localNotificationsManager: LocalNotificationsManager,
    val ugcData: AppStorageProvider,
    orgDataLiveData: OrgFeatureLiveData
) : ViewModel() {

    companion object {

        /**
         * Tag passed to LogUtils when marking a notice read fails.
         */
        const val TAG = "AlertsViewModel"
        const val PRIORITY_URGENT = "urgent"
        /**
         * Page size for getNoticesList, which asks for this many notices in one call with no
         * paging cursor.
         */
        const val LOAD_SIZE = 100

        /**
         * Resolves every dependency from the application stored under APPLICATION_KEY in the
         * creation extras, through the extension helpers at the end of this file. The cast there
         * throws if that key does not hold a DalnotixApplication.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                AlertsViewModel(
                    alertsRepository(),
                    orgFeaturesLiveData(),
                    libraryContentRepository(),
                    localNotificationsManager(),
                    ugcStorageProvider(),
                    orgFeatureLiveData()
                )
            }
        }
    }

    /**
     * The self and team feed states both feed alertsLoaded. Each is LOADING from its fetch method
     * until the callback posts LOADED or an error.
     */
    internal val teamNotificationsNetworkState = MutableLiveData<NetworkState>()
    internal val selfNotificationsNetworkState = MutableLiveData<NetworkState>()
    internal val approvalsNetworkState = MutableLiveData<NetworkState>()
    /**
     * Read-only view of approvalsNetworkState itself, the same object, which is why
     * homeAlertsNetworkState can cast it back to MutableLiveData.
     */
    val approvalDataLoadingState: LiveData<NetworkState> = approvalsNetworkState
    /**
     * Set by getCourseAssignedNotificationData, which only touches it while course-assigned
     * critical alerts are enabled.
     */
    internal val courseAssignedAlertsNetworkState = MutableLiveData<NetworkState>()

    // Data on Network State
    private val _internetConnection = MutableLiveData(true)
    /**
     * Starts true, so clicks and featured-content loading go ahead until setInternetConnection
     * reports a lost connection.
     */
    val internetConnection: LiveData<Boolean> = _internetConnection
    /**
     * While true, each new segmented feed resets _updateStatus from its pending part through
     * updateSelectionStateValue; canUpdateToggleState sets it.
     */
    private val _canUpdateToggleState = MutableLiveData(false)
    /**
     * Chooses the pending or completed part of both feeds for display. It starts PENDING and
     * changes through setUpdateStatus, canUpdateToggleState and updateSelectionStateValue.
     */
    private val _updateStatus = MutableLiveData(ReadStatus.PENDING)
    val updateStatus: LiveData<ReadStatus> = _updateStatus
    /**
     * Whole self feed from fetchAllMyNotification, pending and completed parts together; the
     * display data, summary and read count are all derived from it.
     */
    internal val segmentedMyNotificationsData = MutableLiveData<SegmentedNotificationData>()
    internal val segmentedTeamNotificationsData = MutableLiveData<SegmentedNotificationData>()
    /**
     * Pending critical sign-off alerts, oldest first, from fetchCriticalNotification. It also
     * supplies the updates checked for locally read sign-offs on the next fetch.
     */
    internal val approvalsRequiredData = MutableLiveData<List<UpdateWithSeenState>>()
    /**
     * Merged approvals list, rebuilt in init whenever the local UGC data or approvalsRequiredData
     * changes.
     */
    val approvalsTabData: MediatorLiveData<List<ApprovalsSeenStateData>> = MediatorLiveData()
    /**
     * Whole pending list of course-assigned alerts, with no read-id filtering.
     */
    internal val courseAssignedCriticalAlertData = MutableLiveData<List<UpdateWithSeenState>>()

    // Alerts data on UI
    val myNotificationsDisplayData = MediatorLiveData<NotificationData>()
    val teamNotificationsDisplayData = MediatorLiveData<NotificationData>()
    /**
     * Summary form of the team feed, which includes the local UGC items; teamNotificationSummary
     * is mapped from it.
     */
    private val teamNotificationsSummaryDisplayData = MediatorLiveData<NotificationData>()

    // Event Selection
    val itemRequestNetworkState = MutableLiveData<NetworkState>()
    /**
     * Each navigation request is wrapped in OneShotValue so a screen consumes it a single time.
     * handleNavigation, the home click handler and both fetch callbacks write it.
     */
    internal val activitySelectionEvent = MutableLiveData<OneShotValue<ActivitySelected>>()
    /**
     * Internal rather than private because AlertsViewModelTeamCallback emits the fetched team
     * through it.
     */
    internal val _showTeamEvent = MutableLiveData<OneShotValue<Team>>()
    val showTeamEvent: LiveData<OneShotValue<Team>> = _showTeamEvent
    private val _showSignOffFromUpdateEvent = MutableLiveData<OneShotValue<Update>>()
    val showSignOffFromUpdateEvent: LiveData<OneShotValue<Update>> = _showSignOffFromUpdateEvent
    private val _showTeamCourseEvent = MutableLiveData<OneShotValue<FieldReportCourseDetails>>()
    val showTeamCourseEvent: LiveData<OneShotValue<FieldReportCourseDetails>> =
        _showTeamCourseEvent
    private val _showSingleTeamCourseEvent = MutableLiveData<OneShotValue<Update>>()
    val showSingleTeamCourseEvent: LiveData<OneShotValue<Update>> = _showSingleTeamCourseEvent

    // Features from Feature toggle
    val notificationsFeatureState =
        orgFeaturesLiveData.map(notificationsFeatureStateMapper)
    /**
     * Each feature value here is a lifecycle map of orgFeaturesLiveData, recomputed when the org
     * features change; the mappers live in their own files.
     */
    val alertsFeatureState = orgFeaturesLiveData.map(alertsFeatureStateMapper)
    val noticesFeatureState = orgFeaturesLiveData.map(noticesFeatureStateMapper)
    val featuredContentState = orgFeaturesLiveData.map(featuredContentStateMapper)
    val shouldShowSelfUpdates = orgFeaturesLiveData.map(shouldShowSelfUpdatesMapper)
    val shouldShowTeamUpdates = orgFeaturesLiveData.map(shouldShowTeamUpdatesMapper)

    // Read Updates pair state combining toggle and categories
    val teamNotificationSummary = teamNotificationsSummaryDisplayData.map(teamNotificationSummaryMapper)
    /**
     * Recomputed on each new self feed; onReadCountChanged reads its unreadCount.
     */
    val myNotificationSummary = segmentedMyNotificationsData.map(myNotificationSummaryMapper)
    /**
     * Holds the combined unread count as a one-shot value, so observers handle each new count
     * once. onReadCountChanged replaces it only when the count differs.
     */
    private val notificationsReadState = MediatorLiveData<OneShotValue<Int>>()
    val readState: LiveData<OneShotValue<Int>> = notificationsReadState
    /**
     * Combined state of the self and team fetches, recomputed by combineAlertData when either one
     * changes.
     */
    internal val alertsLoaded = MediatorLiveData<NetworkState>()

    /**
     * True when remote sign-off is on or any approvals exist; two observers in init keep it
     * current.
     */
    var approvalsTabDisplayState = MediatorLiveData<Boolean>()
    val remoteSignOffEnabled = orgFeaturesLiveData.map(remoteSignOffEnabledMapper)
    internal val homeAlertsFeature = orgFeaturesLiveData.map(homeAlertsFeatureMapper)
    /**
     * Like every lifecycle map, this gets a value only while something observes it.
     * fetchCriticalNotification reads the value and does nothing unless it is true.
     */
    val homeSignOffAlertsFeature = orgFeaturesLiveData.map(homeSignOffAlertsFeatureMapper)
    /**
     * Maps the org data pair to the course-assigned-as-critical flag;
     * getCourseAssignedNotificationData runs only while it is true.
     */
    val homeCourseAssignedAsCriticalAlert: LiveData<Boolean> = orgDataLiveData.map(
        homeCourseAssignedAsCriticalAlertMapper)
    /**
     * Declared read-only but built as a MediatorLiveData so init can cast it and add sources. It
     * becomes true when either homeAlertsFeature or homeCourseAssignedAsCriticalAlert is true.
     */
    val homeAlertsFeatureEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>()

    // Featured Content
    private val _featuredContentList = MutableLiveData<List<FeaturedContent>>()
    val featuredContentList: LiveData<List<FeaturedContent>> = _featuredContentList
    private val _fetchFeaturedContentState = MutableLiveData<NetworkState>()
    val fetchFeaturedContentState: LiveData<NetworkState> = _fetchFeaturedContentState
    /**
     * True only when there is a connection and featured content is Enabled. Each source waits
     * until the other has a value, so nothing is emitted before both are known. Example:
     * connection true but state Disabled gives false.
     */
    val shouldLoadFeaturedContentData: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(internetConnection) { hasInternetConnection ->
            val currentFeatureState = featuredContentState.value ?: return@addSource
            value = hasInternetConnection && (currentFeatureState is FeaturedContentState.Enabled)
        }
        addSource(featuredContentState) { newFeatureState ->
            val hasInternetConnection = _internetConnection.value ?: return@addSource
            value = hasInternetConnection && (newFeatureState is FeaturedContentState.Enabled)
        }
    }

    // Notice Data
    internal val urgent = arrayListOf<Notice>()
    /**
     * urgent, normal and read are the notice buckets handed to NoticesUtils.sortList and
     * updateList. clearNotices and noticesRefresh empty them, and noticesSummary reads normal and
     * urgent whenever noticesList changes.
     */
    internal val normal = arrayListOf<Notice>()
    internal val read = arrayListOf<Notice>()
    /**
     * Setting this recomputes noticesSummary from the buckets, so the buckets must already be up
     * to date when it is set.
     */
    internal val noticesList = MutableLiveData<List<Notice>>()
    private val noticeSelectionEvent = MutableLiveData<OneShotValue<NoticeUpdateSelected>>()
    /**
     * count is the number of normal notices, size the length of the new list, list the last two
     * normal notices and upcomingList every urgent one. Example: 5 normal, 1 urgent and 8 notices
     * in the list give NoticesSummary(5, 8, two items, one item). takeLast keeps all of them when
     * fewer than two exist.
     */
    val noticesSummary = noticesList.map { noticeList ->
        val count = normal.size
        val size = noticeList.size
        val list = arrayListOf<NoticeUpdateItem>()
        val upcomingList = arrayListOf<NoticeUpdateItem>()
        normal.takeLast(2).forEach {
            list.add(it.toNoticeUpdateItem())
        }
        urgent.forEach {
            upcomingList.add(it.toNoticeUpdateItem())
        }
        NoticesSummary(count, size, list, upcomingList)
    }
    internal val setNoticesNetworkState = MutableLiveData<NetworkState>()
    /**
     * Same object as setNoticesNetworkState, exposed under a second name.
     */
    val noticesNetworkState: MutableLiveData<NetworkState> = setNoticesNetworkState
    /**
     * Set only when readNotice succeeds, carrying the notice that was marked.
     */
    val noticesMarkedReadNetworkState = MutableLiveData<OneShotValue<Pair<NetworkState, Notice>>>()

    // Summarize Home Data
    val homeAlertsList = HomeUtils().getHomeAlertsList(
        courseAssignedCriticalAlertData, approvalsRequiredData, ugcData, noticesSummary
    )
    /**
     * Home-screen loading state built by HomeUtils from the approvals, notices and course-assigned
     * states. homeAlertsList beside it is derived the same way from their data and the local UGC
     * store.
     */
    val homeAlertsNetworkState = HomeUtils().getHomeAlertsNetworkState(
        approvalDataLoadingState as MutableLiveData<NetworkState>, noticesNetworkState, courseAssignedAlertsNetworkState
    )

    /**
     * Wires every mediator to its sources; all the property initializers above have run by now.
     * Each observer recomputes from the latest values of its other sources, so the result follows
     * whichever source changed last. A mediator observes its sources only while it has active
     * observers of its own.
     */
    init {

        // The three read-count sources share one recompute; see onReadCountChanged.
        notificationsReadState.addSource(
            myNotificationSummary,
            onMyNotificationSummaryChanged(notificationsReadState, readState)
        )
        notificationsReadState.addSource(
            teamNotificationSummary,
            onTeamNotificationSummaryChanged(notificationsReadState, readState)
        )
        notificationsReadState.addSource(
            notificationsFeatureState,
            onNotificationsFeatureStateChanged(notificationsReadState, readState)
        )
        // The self and team observers each pass the other feed's state, so combineAlertData sees
        // both.
        alertsLoaded.addSource(
            selfNotificationsNetworkState,
            onSelfNotificationsNetworkStateChanged(alertsLoaded, teamNotificationsNetworkState)
        )
        alertsLoaded.addSource(
            teamNotificationsNetworkState,
            onTeamNotificationsNetworkStateChanged(alertsLoaded, selfNotificationsNetworkState)
        )
        approvalsTabDisplayState.addSource(
            remoteSignOffEnabled,
            onRemoteSignOffEnabledChanged(approvalsTabDisplayState, approvalsTabData)
        )

        approvalsTabDisplayState.addSource(
            approvalsTabData,
            onApprovalsTabDataChanged(approvalsTabDisplayState, approvalsRequiredData)
        )

        (homeAlertsFeatureEnabled as MediatorLiveData<Boolean>).addSource(
            homeAlertsFeature,
            Observer(AlertsViewModelHomeAlertsEnabledFromCriticalAlert(homeAlertsFeatureEnabled, this))
        )
        homeAlertsFeatureEnabled.addSource(
            homeCourseAssignedAsCriticalAlert,
            Observer(AlertsViewModelHomeAlertsEnabledFromFeature(homeAlertsFeatureEnabled, this))
        )
        // Local UGC items come first with seenState false, then network approvals with their own
        // seen state. Both handlers rebuild the whole list from the two sources, so the order in
        // which they arrive does not matter. Example: 2 local and 3 network items give 5 entries,
        // local first.
        approvalsTabData.addSource(ugcData) { localData ->
            val networkOnlyList = arrayListOf<ApprovalsSeenStateData>()
            localData?.let {
                networkOnlyList.addAll(
                    it.map { data ->
                        ApprovalsSeenStateData(seenState = false, ugcData = data)
                    }
                )
            }
            approvalsRequiredData.value?.let { networkData ->
                val networkDataList = networkData.map { data ->
                    ApprovalsSeenStateData(data.update, data.seenState)
                }
                networkOnlyList.addAll(networkDataList)
            }
            approvalsTabData.value = networkOnlyList
        }
        // Same merge as the UGC handler above, run when the network approvals change.
        approvalsTabData.addSource(approvalsRequiredData) { networkData ->
            val networkOnlyList = arrayListOf<ApprovalsSeenStateData>()
            ugcData.value?.let { localData ->
                networkOnlyList.addAll(
                    localData.map { data ->
                        ApprovalsSeenStateData(seenState = false, ugcData = data)
                    }
                )
            }
            networkData?.let {
                val networkDataList = it.map { data ->
                    ApprovalsSeenStateData(data.update, data.seenState)
                }
                networkOnlyList.addAll(networkDataList)
            }
            approvalsTabData.value = networkOnlyList
        }
        // Both display mediators recompute on a new feed or a new toggle status. The feed handler
        // also lets updateSelectionStateValue switch the status first.
        myNotificationsDisplayData.addSource(
            segmentedMyNotificationsData,
            onSegmentedMyNotificationsChanged(myNotificationsDisplayData, _updateStatus)
        )
        myNotificationsDisplayData.addSource(
            _updateStatus,
            onMyNotificationsUpdateStatusChanged(myNotificationsDisplayData, segmentedMyNotificationsData)
        )
        teamNotificationsDisplayData.addSource(
            segmentedTeamNotificationsData,
            onSegmentedTeamNotificationsChanged(teamNotificationsDisplayData, _updateStatus)
        )
        teamNotificationsDisplayData.addSource(
            _updateStatus,
            onTeamNotificationsUpdateStatusChanged(teamNotificationsDisplayData, segmentedTeamNotificationsData)
        )
        // When local UGC items exist and the team feed has no completed items (which includes a
        // feed not yet loaded), the display is a summary of the local items alone, built from
        // SummaryData(count). Otherwise it is the team feed's summary with the local items, or
        // nothing changes if the team feed is not loaded. Example: 3 local items and an empty
        // completed list give SummaryData(3).
        teamNotificationsDisplayData.addSource(ugcData) { localData ->
            teamNotificationsDisplayData.value = when (localData != null && localData.isNotEmpty() &&
                segmentedTeamNotificationsData.value?.completedNotificationList.isNullOrEmpty()) {
                true -> { SummaryData(localData.size).getSummaryData(localData) }
                false -> {
                    segmentedTeamNotificationsData.value?.let {
                        it.getSummaryData(localData)
                    } ?: return@addSource
                }
            }
        }
        teamNotificationsSummaryDisplayData.addSource(
            segmentedTeamNotificationsData,
            onSegmentedTeamSummaryChanged(teamNotificationsSummaryDisplayData, segmentedTeamNotificationsData)
        )
        // Skipped until the team feed has loaded; after that the summary is rebuilt with the new
        // local items.
        teamNotificationsSummaryDisplayData.addSource(ugcData) { localData ->
            segmentedTeamNotificationsData.value?.let {
                teamNotificationsSummaryDisplayData.value = it.getSummaryData(localData)
            }

        }
    }

    /**
     * Empties the notice buckets and sets loadNotices back to true without fetching;
     * noticesRefresh, by contrast, refetches at once.
     */
    fun clearNotices() {
        loadNotices = true
        urgent.clear()
        normal.clear()
        read.clear()
    }

    /**
     * itemRequestNetworkState stays LOADING until the callback runs, which records the read id and
     * emits the navigation.
     */
    private fun fetchAssignedCourse(notificationId: String, isRead: Boolean, courseId: String) {
        itemRequestNetworkState.value = NetworkState.LOADING
        repository.getAssignedCourse(courseId, AlertsViewModelAssignedCourseCallback(isRead, this, notificationId)
        )
    }

    private fun fetchTeam(notificationId: String, isRead: Boolean, teamId: String) {
        itemRequestNetworkState.value = NetworkState.LOADING
        repository.fetchTeamWithRole(
            teamId,
            AlertsViewModelTeamCallback(isRead, this, notificationId)
        )
    }

    /**
     * Collects the critical ids to mark read on the next fetch: ids stored as read for CRITICAL,
     * plus the ids of given updates found (dashes removed) in storedTeamFeedTrainerSignOffAlerts.
     * readSignOffAlertsFromGroupId runs first, so any ids it stores are in place before
     * getReadIds. Example: a stored entry abc123 matches an update with id abc-123.
     */
    private fun getReadCriticalFeedTrainerSignoffAlerts(
        updates: List<UpdateWithSeenState>?
    ): Set<String> {
        updates?.let {
            readSignOffAlertsFromGroupId(it, NotificationType.CRITICAL)
        }
        val criticalReadSignOffAlerts = repository.storedTeamFeedTrainerSignOffAlerts
        val markedCriticalIds = repository.getReadIds(NotificationType.CRITICAL)
        // The stored trainer sign-off alerts are cleared only when both they and the updates are
        // non-empty; otherwise they stay for a later call.
        val criticalSignedOffAlertIds = if (criticalReadSignOffAlerts.isEmpty() || updates.isNullOrEmpty()) listOf<String>()
        else {
            val signedCritical = updates.map {
                it.update
            }.filter {
                criticalReadSignOffAlerts.contains(it.id.replace("-", ""))
            }
            repository.removeTeamFeedStoredTrainerSignOffAlerts()
            signedCritical.map {
                it.id
            }
        }
        return markedCriticalIds + criticalSignedOffAlertIds.toSet()
    }

    /**
     * Same steps for TEAM: the TEAM read ids plus updates matched against
     * storedCriticalFeedTrainerSignOffAlerts, which is cleared under the same condition.
     */
    private fun getReadTeamFeedTrainerSignoffAlerts(
        updates: List<UpdateWithSeenState>?
    ): Set<String> {
        updates?.let {
            readSignOffAlertsFromGroupId(it, NotificationType.TEAM)
        }
        val criticalReadSignOffAlerts = repository.storedCriticalFeedTrainerSignOffAlerts
        val markedCriticalIds = repository.getReadIds(NotificationType.TEAM)
        val criticalSignedOffAlertIds = if (criticalReadSignOffAlerts.isEmpty() || updates.isNullOrEmpty()) listOf<String>()
        else {
            val signedCritical = updates.map {
                it.update
            }.filter {
                criticalReadSignOffAlerts.contains(it.id.replace("-", ""))
            }
            repository.removeCriticalFeedStoredTrainerSignOffAlerts()
            signedCritical.map {
                it.id
            }
        }
        return markedCriticalIds + criticalSignedOffAlertIds.toSet()
    }

    fun getFeedbackTitle(bundleHistoryId: String): String? {
        return repository.getTitle(bundleHistoryId)
    }

    fun handleHomeUpdatesAlertClick (item: Update) {
        // Precondition: the update has at least one activity; otherwise this line throws.
        val activity = item.activitiesList[0]
        // Only course-assigned activities take the self path; every other verb is handled as a
        // critical alert.
        val notificationType = if (activity.verb == MyStreamEvent.COURSE_ASSIGNED.verb) {
            NotificationType.SELF } else { NotificationType.CRITICAL }
        if (notificationType == NotificationType.SELF) {
            onSelfActivityClicked(item, notificationType)
            return
        }
        // Critical alerts record a seen id here. The TEAM_COURSES path below also records a read
        // id through handleNavigation.
        if (!item.read) {
            repository.storeCriticalSeenIds(item.id)
        }
        // An assigned course id leads to the sign-off request screen with the whole update;
        // without one, navigation falls back to team courses.
        activity.dalnotix?.extra?.assignedCourseId?.let {
            activitySelectionEvent.value = OneShotValue(
                ActivitySelected(
                    (ActivityNavigationDestination.SIGN_OFF_REQUEST),
                    item
                )
            )
        } ?: handleNavigation(
            item,
            notificationType,
            ActivityNavigationDestination.TEAM_COURSES
        )
    }

    /**
     * Records the read id for unread items, then emits the destination. The payload is params when
     * given and the update itself otherwise. Example: a feedback alert passes its bundleHistoryId
     * with BOOK.
     */
    private fun handleNavigation(
        item: Update,
        notificationType: NotificationType,
        activityDestination: ActivityNavigationDestination,
        params: Any? = null
    ) {
        if (!item.read) {
            repository.storeReadId(notificationType, item.id)
        }
        params?.let {
            activitySelectionEvent.value =
                OneShotValue((ActivitySelected(activityDestination, it)))
        } ?: run {
            activitySelectionEvent.value = OneShotValue(
                ActivitySelected(activityDestination, item)
            )
        }
    }

    /**
     * Single-assignee alerts open with the update itself. Others need the first activity's
     * authoredCourseId and enriched object name, and the non-null assertions throw if either is
     * missing.
     */
    private fun handleTeamActivityCourseNavigation(
        item: Update,
        notificationType: NotificationType
    ) {
        if (!item.read) {
            repository.storeReadId(notificationType, item.id)
        }
        if (item.isSingleAssigneeAlert()) {
            _showSingleTeamCourseEvent.value = OneShotValue(item)
        } else {
            val courseDetails = FieldReportCourseDetails(
                item.activitiesList[0].dalnotix!!.extra!!.authoredCourseId!!,
                item.activitiesList[0].enrichedObject!!.data!!.name!!
            )
            _showTeamCourseEvent.value = OneShotValue(courseDetails)
        }
    }

    /**
     * Team sign-off requests record a seen id rather than a read id before the update is emitted.
     */
    private fun handleTeamSignOffNavigation(item: Update) {
        if (!item.read) {
            repository.storeTeamSeenIds(item.id)
        }
        _showSignOffFromUpdateEvent.value = OneShotValue(item)
    }

    /*
     * Hit data api to fetch all the notifications irrespective to the paging
     */
    fun fetchAllMyNotification() {
        selfNotificationsNetworkState.value = NetworkState.LOADING
        val notificationType = NotificationType.SELF
        // The read ids are captured before the call and only those are removed on success. Ids
        // stored while the request runs therefore stay, and a failure keeps all of them for the
        // next fetch.
        val markedIds = repository.getReadIds(notificationType)
        val marker = repository.createCustomMarker(markedIds, true)
        // Only the verbs of alert features enabled for the org are requested.
        val applicableVerbFilter = getRelevantVerbs(
            notificationType,
            AlertFeatures.enabledAlertFeatures(orgFeaturesLiveData.value)
        )
        repository.fetchAllNotifications(
            notificationType,
            marker,
            applicableVerbFilter,
            object : ResultCallback<SegmentedNotificationData> {
                override fun onSuccess(result: SegmentedNotificationData) {
                    removeStoredReadIds(notificationType, markedIds)
                    // postValue can be called from any thread; the data is posted before LOADED.
                    segmentedMyNotificationsData.postValue(result)
                    selfNotificationsNetworkState.postValue(NetworkState.LOADED)
                }

                override fun onError(message: String) {
                    selfNotificationsNetworkState.postValue(NetworkState.error(message))
                }
            })

    }

    /*
    * Hit data api to fetch all the team notifications irrespective to the paging
    */
    fun fetchAllTeamNotification() {
        teamNotificationsNetworkState.value = NetworkState.LOADING
        // The read ids come from the team feed currently held, before this fetch replaces it.
        val readSignOffAlerts = getReadTeamFeedTrainerSignoffAlerts(
            segmentedTeamNotificationsData.value?.completedNotificationList
        )
        val marker = repository.createCustomMarker(readSignOffAlerts, true)
        val notificationType = NotificationType.TEAM
        val applicableVerbFilter = getRelevantVerbs(
            notificationType,
            AlertFeatures.enabledAlertFeatures(orgFeaturesLiveData.value)
        )
        repository.fetchAllNotifications(
            notificationType,
            marker,
            applicableVerbFilter,
            object :
                ResultCallback<SegmentedNotificationData> {
                override fun onSuccess(result: SegmentedNotificationData) {
                    removeStoredReadIds(notificationType, readSignOffAlerts)
                    segmentedTeamNotificationsData.postValue(result)
                    teamNotificationsNetworkState.postValue(NetworkState.LOADED)
                }

                override fun onError(message: String) {
                    teamNotificationsNetworkState.postValue(NetworkState.error(message))
                }
            }
        )
    }

    fun fetchCriticalNotification() {
        // Does nothing unless the sign-off feature value is true, which also needs an active
        // observer of homeSignOffAlertsFeature.
        if (homeSignOffAlertsFeature.value == true) {
            // apply makes this NotificationType.CRITICAL for the block. this@apply reaches it
            // inside the callback object, where this means the callback.
            NotificationType.CRITICAL.apply {
                approvalsNetworkState.value = NetworkState.LOADING
                // The read ids come from the approvals list already held, before this fetch
                // replaces it.
                val readSignOffAlerts = getReadCriticalFeedTrainerSignoffAlerts(approvalsRequiredData.value)
                val marker = repository.createCustomMarker(readSignOffAlerts, true)
                val applicableVerbFilter = getRelevantVerbs(this,
                    AlertFeatures.enabledAlertFeatures(orgFeaturesLiveData.value))
                repository.fetchAllNotifications(
                    this,
                    marker,
                    applicableVerbFilter,
                    object : ResultCallback<SegmentedNotificationData> {
                        override fun onSuccess(result: SegmentedNotificationData) {
                            // LOADED is posted before the list, and the stored read ids are
                            // removed whatever the feature check below decides.
                            approvalsNetworkState.postValue(NetworkState.LOADED)
                            removeStoredReadIds(this@apply, readSignOffAlerts)
                            // The feature is checked again because it may have changed while the
                            // request ran; if it is now off, the list is emptied.
                            if (homeSignOffAlertsFeature.value == true) {
                                // Keeps pending updates whose first activity is marked critical
                                // and whose read status is PENDING, drops those read locally, and
                                // sorts the rest oldest first. With no PENDING group the result is
                                // null, and an empty list is posted.
                                val signOffAlertsList = result.pendingNotificationList.filter {
                                    it.update.activitiesList[0].dalnotix?.extra?.isCritical == true
                                }.groupBy {
                                    it.update.readStatus()
                                }[ReadStatus.PENDING]?.filter { data ->
                                        readSignOffAlerts.none {
                                            // This keeps an update only if its dash-stripped id
                                            // contains none of the dash-stripped read ids, so a
                                            // pending alert already read locally is hidden.
                                            data.update.id.replace("-", "").contains(it.replace("-", ""))
                                        }
                                    }?.sortedWith(AlertsViewModelCriticalNotificationComparator())
                                approvalsRequiredData.postValue(signOffAlertsList ?: listOf())
                            } else {
                                approvalsRequiredData.postValue(listOf())
                            }
                        }

                        override fun onError(message: String) {
                            approvalsNetworkState.postValue(NetworkState.error(message))
                        }
                    }
                )
            }
        }
    }

    fun getCourseAssignedNotificationData() {
        if (homeCourseAssignedAsCriticalAlert.value == true) {
            courseAssignedAlertsNetworkState.value = NetworkState.LOADING
            val notificationType = NotificationType.SELF
            // Asks only for course:assigned with the default marker, so no locally read ids go
            // with the request, and publishes the whole pending list.
            val applicableVerbFilter = listOf("course:assigned")
            repository.fetchAllNotifications(
                notificationType,
                DefaultOptions.DEFAULT_MARKER,
                applicableVerbFilter,
                object : ResultCallback<SegmentedNotificationData> {

                    override fun onError(message: String) {
                        super.onError(message)
                        courseAssignedAlertsNetworkState.postValue(
                            NetworkState.error(
                                message)
                        )
                    }

                    override fun onSuccess(result: SegmentedNotificationData) {
                        val notificationsList = result.pendingNotificationList
                        courseAssignedAlertsNetworkState.postValue(NetworkState.LOADED)
                        courseAssignedCriticalAlertData.postValue(notificationsList)
                    }

                }
            )
        }
    }

    fun getPendingApprovals() {
        // Runs on the IO dispatcher in viewModelScope, so the work is cancelled along with the
        // view model.
        viewModelScope.launch(Dispatchers.IO) {
            localNotificationsManager.getUGCPendingApprovalStepsData()
        }
    }

    private fun isBundleAvailable(bundleId: String): Boolean {
        return repository.isBundleAvailable(bundleId)
    }

    /**
     * Enabling resets the status to PENDING before the flag is set, so the next feed starts from
     * the pending view.
     */
    fun canUpdateToggleState(canUpdate: Boolean) {
        if (canUpdate) _updateStatus.value = ReadStatus.PENDING
        _canUpdateToggleState.value = canUpdate
    }

    fun getSortedFeaturedContent() {
        _fetchFeaturedContentState.value = NetworkState.LOADING
        // Runs on the main dispatcher of viewModelScope, so the values are set directly. Only an
        // IOException is turned into an error state.
        viewModelScope.launch {
            try {
                _featuredContentList.value = repository.getSortedFeaturedContent()
                _fetchFeaturedContentState.value = NetworkState.LOADED
            } catch (exception: IOException) {
                _fetchFeaturedContentState.value =
                    NetworkState.error(exception.message ?: "Can't get featured content")
            }
        }
    }

    /**
     * Marks the team feed read with the same read ids fetchAllTeamNotification would use. They are
     * removed from storage only on success; errors are ignored, so the ids stay for the next call.
     */
    fun markTeamUpdateRead() {
        val readSignOffAlerts = getReadTeamFeedTrainerSignoffAlerts(
            segmentedTeamNotificationsData.value?.completedNotificationList
        )
        val marker = repository.createCustomMarker(readSignOffAlerts, true)
        NotificationType.TEAM.apply {
            repository.markTeamUpdatesAsRead(
                this,
                marker,
                object : ResultCallback<Boolean> {

                    override fun onError(message: String) {
                    }

                    override fun onSuccess(result: Boolean) {
                        removeStoredReadIds(NotificationType.TEAM, readSignOffAlerts)
                    }

                }
            )
        }

    }

    /**
     * User has clicked on an activity, call the appropriate event and pass activity
     */
    fun onActivityClicked(item: Update, type: NotificationType) {
        // Clicks are ignored unless the connection is known to be up; types other than TEAM and
        // SELF do nothing here.
        if (_internetConnection.value != true) return
        when (type) {
            NotificationType.TEAM -> onTeamActivityClicked(item, type)
            NotificationType.SELF -> onSelfActivityClicked(item, type)
            else -> {
            }
        }
    }

    /**
     * User has clicked on an team activity, call the appropriate event and pass activity
     */
    private fun onTeamActivityClicked(item: Update, notificationType: NotificationType) {
        val activity = item.activitiesList[0]
        // The event object comes from the team event map, or from the team sign-off map when the
        // verb is not in the first.
        val selectedEventObject =
            TeamStreamEventMap[activity.verb]?.eventObject ?: TeamSignOffStreamEventMap[activity.verb]?.eventObject
        val assignedCourseId = item.activitiesList[0].dalnotix?.extra?.assignedCourseId
        // SO:team opens the fetched team, and SO:course with an assigned course is routed by verb.
        // Other verbs with an assigned course emit nothing, and everything else goes to team
        // courses.
        when (selectedEventObject) {
            "SO:team" -> item.getTeamId()?.let {
                fetchTeam(item.id, item.read, it)
            } ?: run {
                handleNavigation(item, notificationType, ActivityNavigationDestination.TEAM_COURSES)
            }
            "SO:course" -> {
                if (assignedCourseId != null) {
                    when (activity.verb) {
                        "course:completed",
                        "course:assigned",
                        "course:remote-sign-off-completed",
                        "course:step-remote-sign-off-completed" -> {
                            handleTeamActivityCourseNavigation(item, notificationType)
                        }
                        "course:remote-sign-off-requested",
                        "course:step-remote-sign-off-requested" -> {
                            handleTeamSignOffNavigation(item)
                        }
                    }
                } else {
                    handleNavigation(item, notificationType, ActivityNavigationDestination.TEAM_COURSES)
                }
            }
            else -> handleNavigation(item, notificationType, ActivityNavigationDestination.TEAM_COURSES)
        }
    }

    // The team id is the part of the group that follows "SO:team" and a separator
    fun Update.getTeamId(): String? =
        group.substringAfter("SO:team").split('-', '_')[1]

    /**
     * User has clicked on a self activity, call the appropriate event and pass activity
     */
    private fun onSelfActivityClicked(item: Update, notificationType: NotificationType) {
        val selfNotificationActivity = item.activitiesList[0]
        // The event object comes from the self event map, or from the self sign-off map when the
        // verb is not in the first.
        val selectedEventObject =
            MyStreamEventMap[selfNotificationActivity.verb]?.eventObject
                ?: MyStreamSignOffEventEventMap[selfNotificationActivity.verb]?.eventObject
        if (selectedEventObject == "SO:course") {
            val assignedCourseId = selfNotificationActivity.dalnotix?.extra?.assignedCourseId
            // The course is fetched for step sign-off completions or for updates with a single
            // activity; grouped updates with several activities go to my courses. Example: two
            // activities with verb course:assigned give MY_COURSES.
            if (assignedCourseId != null && (selfNotificationActivity.verb ==
                        "course:step-remote-sign-off-completed" ||
                        item.activitiesList.size == 1)) {
                fetchAssignedCourse(item.id, item.read, assignedCourseId)
            } else {
                handleNavigation(item, notificationType, ActivityNavigationDestination.MY_COURSES)
            }
        } else if (selectedEventObject == "SO:feedback") {
            val bundleHistoryId = selfNotificationActivity.dalnotix?.extra?.bundleHistoryId
            // The book opens only when the repository reports the bundle as available; otherwise
            // the library opens.
            if (bundleHistoryId != null && isBundleAvailable(bundleHistoryId)) {
                val params: Any = selfNotificationActivity.dalnotix!!.extra!!.bundleHistoryId!!
                handleNavigation(item, notificationType, ActivityNavigationDestination.BOOK, params)
            } else {
                handleNavigation(item, notificationType, ActivityNavigationDestination.LIBRARY)
            }
        } else {
            handleNavigation(item, notificationType, ActivityNavigationDestination.MY_COURSES)
        }
    }

    /**
     * Marks unread single-assignee sign-off alerts whose group id was stored as read,
     * then clears the stored group ids.
     */
    private fun readSignOffAlertsFromGroupId(
        updateWithSeenState: List<UpdateWithSeenState>,
        notificationType: NotificationType
    ) {
        // Example: stored group ids {e1} and an unread single-assignee update whose first activity
        // has enriched object id e1 cause that update's id to be stored as read for the given
        // type.
        val storedSignoffIds = repository.signOffAlertsGroupIds
        val signOffAlerts = updateWithSeenState.map {
            it.update
        }.filter {
            val enrichedObjectId =
                it.activitiesList[0].enrichedObject?.id
            !it.read && it.isSingleAssigneeAlert() && enrichedObjectId != null
                    && storedSignoffIds.contains(enrichedObjectId)
        }.map {
            it.id
        }.toSet()
        if (signOffAlerts.isNotEmpty()) {
            repository.storeSignOffAlertReadIds(signOffAlerts, notificationType)
        }
        // Cleared even when nothing matched, so stored group ids are checked only against the next
        // list passed here.
        repository.removeSignOffAlertsGroupIds()
    }

    /*
     * Remove ids from repository once updated on service
     */
    fun removeStoredReadIds(
        notificationType: NotificationType,
        markedIds: Set<String>
    ) {
        repository.removeStoredReadIds(notificationType, markedIds)
    }

    /**
     * Acts only while _canUpdateToggleState is true. Callers pass the pending part, so an empty
     * pending list switches the status to COMPLETED. Since _updateStatus is a source of both
     * display mediators, this change recomputes them as well.
     */
    private fun NotificationData.updateSelectionStateValue() {
        if (_canUpdateToggleState.value == true) {
            if (notificationList.isEmpty()) {
                _updateStatus.value = ReadStatus.COMPLETED
            } else {
                _updateStatus.value = ReadStatus.PENDING
            }
        }
    }


    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    fun setUpdateStatus(index: Int) {
        // index is a ReadStatus ordinal; a value outside the enum's range throws.
        _updateStatus.value = ReadStatus.values()[index]
    }

    fun resetNoticesData() {
        // Only the list is emptied. The buckets keep their notices, and noticesSummary still
        // counts normal and urgent from them.
        noticesList.value = listOf()
    }

    fun resetSignOffAlertsData() {
        approvalsRequiredData.value = listOf()
    }

    fun setOfflineNoticesList(listString: String?) {
        // A null string leaves the list as it is, and JSON that Gson cannot parse makes fromJson
        // throw. The buckets are not filled from this list.
        listString?.let {
            val offlineNoticesList = Gson().fromJson<Any>(it, object : TypeToken<List<Notice>>() {}.type) as List<Notice>
            noticesList.value = offlineNoticesList
        }
    }

    fun getActivitySelectionEvent(): LiveData<OneShotValue<ActivitySelected>> = activitySelectionEvent

    fun getItemRequestNetworkState(): LiveData<NetworkState> = itemRequestNetworkState

    fun getNoticeSelectionEvent(): LiveData<OneShotValue<NoticeUpdateSelected>> = noticeSelectionEvent

    fun onNoticeClicked(item: Notice) {
        noticeSelectionEvent.value = OneShotValue(
            NoticeUpdateSelected(item)
        )
    }

    fun readNotice(notice: Notice) {
        // The success callback sets values directly, so it must arrive on the main thread. An
        // error is only logged and changes no state.
        repository.markNoticeAsRead(notice.noticeId, object : ResultCallback<Int> {
            override fun onSuccess(result: Int) {
                // NoticesUtils rebuilds the list from the buckets and the read notice; setting
                // noticesList then recomputes noticesSummary.
                val updatedList = NoticesUtils().updateList(urgent,  normal,  read,  notice)
                noticesList.value = updatedList
                noticesMarkedReadNetworkState.value = OneShotValue(Pair(NetworkState.LOADED, notice))
            }

            override fun onError(message: String) {
                LogUtils.logError(TAG, "Error Marking Notice Read: $message")
            }
        })
    }

    fun storeCriticalAlertSeenId(seenId: String) {
        repository.storeCriticalSeenIds(seenId)
    }

    fun getNoticeThumbId(selectedNotice: Notice): String? {
        return contentStatusRepository.getNoticeThumbId(selectedNotice)
    }

    fun getNoticeThumbnailBitmap(
        s9ImageId: String,
        widthPx: Int,
        heightPx: Int,
        displayMetrics: DisplayMetrics,
        onFetch: BitmapLoader.BitmapCallback
    ) {
        contentStatusRepository.getNoticeBitmap(s9ImageId, widthPx, heightPx, displayMetrics, onFetch)
    }

    fun getNoticesList() {
        setNoticesNetworkState.value = NetworkState.LOADING
        // Requests LOAD_SIZE notices with a null cursor. Success sets the state directly, while
        // errors are posted.
        repository.getNoticeList(LOAD_SIZE, null, callback = object: ResultCallback<ArrayList<Notice>> {
            override fun onSuccess(result: ArrayList<Notice>) {
                setNoticesNetworkState.value = NetworkState.LOADED
                noticesList.value = NoticesUtils().sortList(result,  urgent,  normal,  read)
            }

            override fun onError(message: String) {
                setNoticesNetworkState.postValue(NetworkState.error(message))
            }
        })
    }

    fun noticesRefresh() {
        // The buckets are emptied first so the sort starts from nothing.
        urgent.clear()
        normal.clear()
        read.clear()
        getNoticesList()
    }

    var loadNotices = true

    /* Observers of the sources that init combines */

    /** Publishes the unread count of both feeds (0 with notifications off) when it differs from [current]. */
    private fun onReadCountChanged(target: MediatorLiveData<OneShotValue<Int>>, current: LiveData<OneShotValue<Int>>) {
        // A summary that has not been computed counts as 0. The count is compared with the value
        // peeked, not consumed, so an equal count does not raise a new one-shot event.
        val count = combineReadCount(
            notificationsFeatureState.value,
            myNotificationSummary.value?.unreadCount ?: 0,
            teamNotificationSummary.value?.unreadCount ?: 0
        )
        if (current.value?.peekValue() != count) target.value = OneShotValue(count)
    }

    /**
     * These three observers ignore the value that fired them and recompute from all sources.
     */
    private fun onMyNotificationSummaryChanged(target: MediatorLiveData<OneShotValue<Int>>, current: LiveData<OneShotValue<Int>>) =
        Observer<NotificationSummary> { onReadCountChanged(target, current) }

    private fun onTeamNotificationSummaryChanged(target: MediatorLiveData<OneShotValue<Int>>, current: LiveData<OneShotValue<Int>>) =
        Observer<NotificationSummary> { onReadCountChanged(target, current) }

    private fun onNotificationsFeatureStateChanged(target: MediatorLiveData<OneShotValue<Int>>, current: LiveData<OneShotValue<Int>>) =
        Observer<NotificationsFeature> { onReadCountChanged(target, current) }

    /** The alerts count as loaded once the self and team feeds both are; [other] is the other feed's state. */
    private fun onSelfNotificationsNetworkStateChanged(target: MediatorLiveData<NetworkState>, other: LiveData<NetworkState>) =
        Observer<NetworkState> { target.value = combineAlertData(listOfNotNull(it, other.value)) }

    /**
     * listOfNotNull drops a feed that has not reported yet, so combineAlertData may get one state
     * or two.
     */
    private fun onTeamNotificationsNetworkStateChanged(target: MediatorLiveData<NetworkState>, other: LiveData<NetworkState>) =
        Observer<NetworkState> { target.value = combineAlertData(listOfNotNull(it, other.value)) }

    /** The approvals tab shows with remote sign-off on, or while approvals wait. */
    private fun onRemoteSignOffEnabledChanged(target: MediatorLiveData<Boolean>, approvals: LiveData<List<ApprovalsSeenStateData>>) =
        Observer<Boolean> { target.value = it || !approvals.value.isNullOrEmpty() }

    /**
     * Any one of three conditions shows the tab: remote sign-off on, items in the tab list, or
     * required approvals. Example: sign-off off, an empty tab list and one required approval give
     * true.
     */
    private fun onApprovalsTabDataChanged(target: MediatorLiveData<Boolean>, required: LiveData<List<UpdateWithSeenState>>) =
        Observer<List<ApprovalsSeenStateData>> {
            target.value = remoteSignOffEnabled.value == true || it.isNotEmpty() || !required.value.isNullOrEmpty()
        }

    /** Shows the pending or completed part of [data], as the pending/completed toggle stands. */
    private fun displayData(data: SegmentedNotificationData, status: ReadStatus?, coachingSteps: List<CoachingApprovalsStepsData>?) =
        if (status == ReadStatus.COMPLETED) data.getCompletedData() else data.getPendingData(coachingSteps)

    /**
     * The self feed passes no coaching steps; the team observers pass the local UGC items to
     * getPendingData.
     */
    private fun onSegmentedMyNotificationsChanged(target: MediatorLiveData<NotificationData>, status: LiveData<ReadStatus>) =
        Observer<SegmentedNotificationData> {
            // The status update runs first, so displayData reads the status it may have just
            // changed.
            it.getPendingData(null).updateSelectionStateValue()
            target.value = displayData(it, status.value, null)
        }

    private fun onMyNotificationsUpdateStatusChanged(target: MediatorLiveData<NotificationData>, data: LiveData<SegmentedNotificationData>) =
        Observer<ReadStatus> { status -> data.value?.let { target.value = displayData(it, status, null) } }

    private fun onSegmentedTeamNotificationsChanged(target: MediatorLiveData<NotificationData>, status: LiveData<ReadStatus>) =
        Observer<SegmentedNotificationData> {
            it.getPendingData(ugcData.value).updateSelectionStateValue()
            target.value = displayData(it, status.value, ugcData.value)
        }

    private fun onTeamNotificationsUpdateStatusChanged(target: MediatorLiveData<NotificationData>, data: LiveData<SegmentedNotificationData>) =
        Observer<ReadStatus> { status -> data.value?.let { target.value = displayData(it, status, ugcData.value) } }

    private fun onSegmentedTeamSummaryChanged(target: MediatorLiveData<NotificationData>, data: LiveData<SegmentedNotificationData>) =
        Observer<SegmentedNotificationData> { target.value = it.getSummaryData(ugcData.value) }

    /** Team data that holds only [count] unread local approvals. */
    private fun SummaryData(count: Int) =
        SegmentedNotificationData(NotificationType.TEAM, count, emptyList(), emptyList(), emptyList())
}

/* What the factory builds the view model from: the application's services, through the extras. */

private fun CreationExtras.app() = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication

/**
 * The locator returns a repository by type; this cast throws if ALERTS maps to another class.
 */
private fun CreationExtras.alertsRepository() =
    ServiceLocator.instance(app()).getRepository(DalnotixRepository.Type.ALERTS) as AlertsRepository

private fun CreationExtras.orgFeaturesLiveData() = OrgFeaturesLiveData.get(app())

private fun CreationExtras.libraryContentRepository() =
    ServiceLocator.instance(app()).getRepository(DalnotixRepository.Type.CONTENT_STATUS) as LibraryContentRepository

private fun CreationExtras.localNotificationsManager() = app().localNotificationsManager

/**
 * A new AppStorageProvider is built for each view model the factory makes.
 */
private fun CreationExtras.ugcStorageProvider() = AppStorageProvider(app())

private fun CreationExtras.orgFeatureLiveData() = OrgFeatureLiveData.getInstance(app())

/** Count value used when the actual count is not known. */
const val UNKNOWN_COUNT = 0
