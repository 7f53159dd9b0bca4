/*
 * Builds and posts local notifications from the critical and self alert feeds, and schedules the
 * repeating broadcast alarm that drives them. initiateAlarmManager checks app readiness, org
 * feature flags and the stored opt-in flags, then registers a five-minute inexact alarm and runs a
 * first fetch. isNotificationAlarmActive, setupAlarmManager and cancelNotificationsAlarm all use
 * the same broadcast PendingIntent. Fetched alerts go through getLocalNotificationsData or
 * getCourseAssignedLocalNotificationsData, which store the latest pending updates in the app's
 * data sources and compare them with the previous stored list. That result decides between one
 * detailed notification, via sendSingleNotification, and one summary notification, and every
 * notification is handed to app.generateLocalNotification.
 */
package com.dalnotix.android.axis.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.AlertFeatures
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.ReadStatus
import com.dalnotix.android.axis.alerts.SegmentedNotificationData
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.alerts.getAlertMessage
import com.dalnotix.android.axis.alerts.getRelevantVerbs
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.axis.OrgFeatures
import coaching.loadCoachingSteps
import app.firebase.FirebaseManager
import io.getstream.core.utils.DefaultOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.io.IOException

/**
 * Keeps no mutable state of its own; every value that persists between alarm runs lives in
 * app.localNotificationsDataSource, app.courseAssignedNotificationsDataSource or the pending
 * notice store, so each call reads the current stored values fresh.
 */
class LocalNotificationsManager internal constructor(private val repository: AlertsRepository, private val app: DalnotixApplication) {

    /**
     * Does two asynchronous lookups in sequence: the course assignment by id, then the assignees
     * of that one assignment. A missing assignment is reported through onSuccess(null), not
     * onError, so callers must treat null as "not found" and not as a failure.
     */
    private fun fetchCriticalAlertCourseDetails(courseAssignmentId: String, callback: ResultCallback<TeamCourseAssignee?>) {
        repository.getSingleCourse(courseAssignmentId, object : ResultCallback<CourseAssignment?> {
            override fun onError(error: String) {
                callback.onError("error")
            }

            override fun onSuccess(result: CourseAssignment?) {
                result?.also { courseAssignment ->
                    repository.fetchCourseAssigneesData(listOf(courseAssignment), object : ResultCallback<List<TeamCourseAssignee>> {
                        override fun onError(error: String) {
                            callback.onError(error)
                        }
                        override fun onSuccess(assigneeList: List<TeamCourseAssignee>) {
                            // Only the first assignee is used; an empty assignee list also yields
                            // null.
                            val assignee = if (assigneeList.isNotEmpty()) assigneeList[0] else null
                            callback.onSuccess(assignee)
                        }
                    })
                } ?: callback.onSuccess(null)
            }
        })
    }

    /**
     * Builds an explicit intent for LocalNotificationAlarmReceiver with a fixed action.
     * PendingIntent matching compares action and component but not extras, so building the intent
     * only here keeps the alarm check, the scheduling and the cancel pointing at the same
     * PendingIntent.
     */
    private fun getAlarmIntent(): Intent {
        return Intent(app.applicationContext, LocalNotificationAlarmReceiver::class.java).also {
            it.action = "com.dalnotix.android.axis.notifications.LOCAL_NOTIFICATION_ALARM_ACTION"
        }
    }

    /**
     * Turns a deep-link id into a LocalNotification through the callback. An empty or null id is
     * an error, and COURSE_ASSIGNED links answer at once with only the course id. Any other type
     * needs cached org features and a fetch of the critical feed to find the matching alert.
     */
    fun getCalenderNotificationData(idFromUrl: String?, callback: ResultCallback<LocalNotification>) {
        if (!idFromUrl.isNullOrEmpty()) {
            getNotificationDataFromUrl(idFromUrl).let { notificationData ->
                if (notificationData.notificationType == LocalNotificationType.COURSE_ASSIGNED) {
                    callback.onSuccess(
                        LocalNotification(
                            title = "",
                            message = "",
                            assignedCourseId = notificationData.courseId,
                            notificationType = notificationData.notificationType
                        )
                    )
                } else {
                    val emptyNotification = LocalNotification(
                        title = "",
                        message = "",
                        notificationType = notificationData.notificationType
                    )
                    // Reads the org features cached in preferences; with nothing cached the lookup
                    // cannot pick alert verbs, so it fails with an error.
                    val orgFeatures = OrgFeaturesLiveData.get(app.applicationContext).getValueFromPreferences()
                    if (orgFeatures != null) {
                        val notificationType = NotificationType.CRITICAL
                        // fetch the segmented notifications from critical alerts
                        val verbs = getRelevantVerbs(notificationType, AlertFeatures.enabledAlertFeatures(orgFeatures))
                        repository.fetchAllNotifications(notificationType, DefaultOptions.DEFAULT_MARKER, verbs, object : ResultCallback<SegmentedNotificationData> {
                            override fun onError(error: String) {
                                callback.onError(error)
                            }

                            override fun onSuccess(result: SegmentedNotificationData) {
                                // look up the alert of the activity id from the Url, pending alerts first
                                val unreadNotification = result.pendingNotificationList.singleOrNull { alert ->
                                    alert.update.id.substringBefore(".") == notificationData.activityId
                                } ?: result.completedNotificationList.singleOrNull { alert ->
                                    alert.update.id.substringBefore(".") == notificationData.activityId
                                }
                                // The alert must also belong to the linked course: the first
                                // activity's assigned course id has to equal the course id from
                                // the URL. activitiesList[0] requires at least one activity and
                                // throws on an empty list.
                                if (unreadNotification != null && unreadNotification.update.activitiesList[0]
                                    .dalnotix?.extra?.assignedCourseId == notificationData.courseId) {
                                    if (unreadNotification.update.isSingleAssigneeAlert()) {
                                        getCalenderCourseAndNotification(unreadNotification.update, callback)
                                    } else {
                                        // for alerts with more than one assignee only the empty notification is returned
                                        callback.onSuccess(emptyNotification)
                                    }
                                } else {
                                    callback.onError("notification is null")
                                }
                            }
                        })
                    } else {
                        callback.onError("orgFeatures is null")
                    }
                }
            }
        } else {
            callback.onError("NotificationId is null or Empty")
        }
    }

    /**
     * Resolves the assignee for the update's course and returns an untitled SIGN_OFF
     * LocalNotification to the callback without posting it. The assignee may be null when the
     * course or assignee was not found; only a missing course id or a failed lookup reaches
     * onError.
     */
    internal fun getCalenderCourseAndNotification(update: Update, callback: ResultCallback<LocalNotification>) {
        val courseId = update.activitiesList[0].dalnotix?.extra?.assignedCourseId
        if (courseId != null) {
            fetchCriticalAlertCourseDetails(
                courseId,
                object : ResultCallback<TeamCourseAssignee?> {
                    override fun onSuccess(result: TeamCourseAssignee?) {
                        // setup data for showing local notification
                        val notificationData = LocalNotification(
                            title = "",
                            message = "",
                            update = update,
                            teamCourseAssignee = result,
                            notificationType = LocalNotificationType.SIGN_OFF
                        )
                        callback.onSuccess(notificationData)
                    }

                    override fun onError(error: String) {
                        callback.onError(error)
                    }
                }
            )
        } else {
            callback.onError("courseId is null")
        }
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent, so this
     * reports whether a matching PendingIntent (same request code and intent) exists, not what
     * AlarmManager has queued. cancelNotificationsAlarm cancels the PendingIntent as well, which
     * makes this return false afterwards.
     */
    private fun isNotificationAlarmActive(): Boolean {
        val intent = getAlarmIntent()
        val pIntent = PendingIntent.getBroadcast(app.applicationContext, 101, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE)
        return pIntent != null
    }

    private fun setupAlarmManager() {
        // 1000 * 60 * 5 = 300000 ms, five minutes; the first trigger is one interval after now.
        val intervalMillis = 1000L * 60 * 5
        val alarmManager = app.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = getAlarmIntent()
        val pIntent = PendingIntent.getBroadcast(app.applicationContext, 101, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // ELAPSED_REALTIME alarms do not wake a sleeping device, and inexact repeating lets the
        // system batch deliveries, so runs can come later than every five minutes.
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent, so a second call replaces the
        // alarm instead of adding another.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pIntent)
    }

    fun cancelNotificationsAlarm() {
        val alarmManager = app.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = getAlarmIntent()
        // FLAG_UPDATE_CURRENT creates the PendingIntent if none exists, so the cancel calls below
        // always have an object to work on.
        val pIntent = PendingIntent.getBroadcast(app.applicationContext, 101, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.cancel(pIntent)
        // Cancelling the PendingIntent itself, not only the alarm, is what lets
        // isNotificationAlarmActive return false and initiateAlarmManager schedule again.
        pIntent.cancel()
    }

    /**
     * Does nothing unless the app is ready and no alarm PendingIntent exists yet. Remote sign-off
     * and course-assigned alerts are checked independently, and each may call setupAlarmManager;
     * because both use the same PendingIntent, there is still only one alarm.
     */
    fun initiateAlarmManager() {
        // Check if Application state is Ready
        if (app.isReady() && !isNotificationAlarmActive()) {
            val orgFeatures = OrgFeaturesLiveData.get(app.applicationContext).getValueFromPreferences()
            // Check if RemoteSignOff flag is Enabled
            if (orgFeatures != null && isRemoteSignOffFeatureEnabled(orgFeatures)) {
                // Check if RemoteSignOff local notifications are enabled
                if (app.localNotificationsDataSource.remoteSignOffLocalNotificationsFlag) {
                    setupAlarmManager()
                    // Passing false only records the current pending updates as the baseline and
                    // posts nothing, so alerts that already exist when the alarm starts are not
                    // announced.
                    getNotificationsAlertsData(orgFeatures, false)
                }
            }
            // The course-assigned check runs even when the cached org features are null, because
            // its flag comes from the first element of OrgFeatureLiveData's feature data, not from
            // OrgFeatures.
            val firestoreCourseAssignedAlertValue = OrgFeatureLiveData.getInstance(app.applicationContext).getFeatureData().first.criticalAlertForCourseAssigned
            if (firestoreCourseAssignedAlertValue) {
                if (app.localNotificationsDataSource.courseAssignedLocalNotificationsFlag) {
                    LogUtils.logDebug("LocalNotificationsManager", "critical alert for course assigned enabled")
                    // Unlike the remote sign-off path, this first fetch can post notifications,
                    // since getCourseAssignedNotificationData has no silent mode.
                    getCourseAssignedNotificationData()
                    setupAlarmManager()
                }
            }
        }
    }

    /**
     * Fetches critical alerts filtered to the verbs enabled for the org and posts at most one
     * notification per call: a detailed one for a single new update or a counted summary
     * otherwise. Errors are passed to the ignoreMessage default and produce no notification.
     */
    fun getNotificationsAlertsData(orgFeatures: OrgFeatures, shouldSendNotifications: Boolean = true) {
        val notificationType = NotificationType.CRITICAL
        // fetch the segmented notifications
        val verbs = getRelevantVerbs(notificationType, AlertFeatures.enabledAlertFeatures(orgFeatures))
        repository.fetchAllNotifications(notificationType, DefaultOptions.DEFAULT_MARKER, verbs, object : ResultCallback<SegmentedNotificationData> {
            override fun onSuccess(notificationData: SegmentedNotificationData) {
                // segmented data which we get from critical alerts
                val localNotificationsData = getLocalNotificationsData(notificationData, shouldSendNotifications)
                LogUtils.logDebug("LocalNotificationsManager", localNotificationsData.toString())
                val dataSource = app.localNotificationsDataSource

                // The new-update count is passed to the data source only when there is something
                // new; the summary text below reads localNotificationsCount back from the data
                // source rather than using this list's size.
                if (localNotificationsData.isNotEmpty()) {
                    dataSource.updateLocalNotificationsCount(localNotificationsData.size)
                }

                // Checking if notifications are active or not
                val systemService = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val activeNotifications = systemService.activeNotifications
                // Looks only for notifications already posted with id 1; any other active
                // notification does not block the detailed path.
                val notificationIdFilteredList = activeNotifications.filter { it.id == 1 }
                val alertsNotificationsList = notificationIdFilteredList.toList()

                // If there is only 1 new notification we show the individual notification
                if (localNotificationsData.size == 1 && alertsNotificationsList.isEmpty()) {
                    sendSingleNotification(localNotificationsData[0])
                } else if (localNotificationsData.isNotEmpty()) {
                    val generalMessage = String.format(app.resources.getString(R.string.generic_local_notification_message), dataSource.localNotificationsCount)
                    // Otherwise show the number of notifications
                    sendNotification(generalMessage, null, null, LocalNotificationType.SIGN_OFF)
                }
            }

            override fun onError(message: String) = ResultCallback.ResultCallbackDefaults.ignoreMessage(this, message)
        })
    }

    /**
     *  This function will
     *  - store the pending unread highlights with updateUnreadNotificationsData
     *  - return emptyList() if shouldSendNotifications is false
     *  - otherwise return getCurrentUnreadData of the pending updates and the previously stored unread data
     */
    fun getLocalNotificationsData(notificationData: SegmentedNotificationData, shouldSendNotifications: Boolean): List<Update> {
        val dataSource = app.localNotificationsDataSource
        // The previous list must be read before updateUnreadNotificationsData below overwrites it,
        // otherwise getCurrentUnreadData would compare the new list with itself.
        val dataSourceUnreadData = dataSource.unreadLocalNotifications
        // group the unread highlights by their read status
        val segmentedData = notificationData.unreadHighlights.groupBy { it.update.readStatus() }
        // only the updates of pending highlights are kept
        val latestNotificationsUnreadData = segmentedData[ReadStatus.PENDING]?.map { it.update } ?: listOf()
        // Storing happens before the early return, so a silent priming call still records the
        // baseline that the next call compares against.
        dataSource.updateUnreadNotificationsData(latestNotificationsUnreadData)

        if (!shouldSendNotifications) return emptyList()
        val unreadNotificationsData = getCurrentUnreadData(latestNotificationsUnreadData, dataSourceUnreadData)
        return unreadNotificationsData
    }

    /**
     * Launches getUGCPendingApprovalStepsData in a new coroutine scope
     */
    fun getPendingApprovals() {
        // A new scope is made on every call and is not stored, so nothing in this class can cancel
        // the job. The work runs on Dispatchers.IO because the launch argument overrides the Main
        // dispatcher in the scope.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch(Dispatchers.IO) {
            getUGCPendingApprovalStepsData()
        }
    }

    /**
     * Loads the pending approval steps for UGC and sends a local notification for them
     */
    suspend fun getUGCPendingApprovalStepsData() {
        // Null org features count as the feature being disabled, so the method returns before
        // touching the network or Firebase.
        val orgFeatures = OrgFeaturesLiveData.get(app).getValueFromPreferences()
        val isUGCEnabled = orgFeatures?.isFeatureEnabled("enableCoachingAndFeedbackStepType") ?: false
        if (!isUGCEnabled) {
            return
        }

        try {
            val s9ID = app.getApiContext()?.account?.s9id
            val firebaseManager = FirebaseManager.getInstance(app)
            val ugcSharedPref = app.getPendingNoticeStore()

            // Without an account s9id nothing is loaded and no notification is sent.
            s9ID?.let { s9ID ->
                loadCoachingSteps(s9ID, firebaseManager, ugcSharedPref, object : ResultCallback<List<CoachingApprovalsStepsData>> {
                    override fun onSuccess(coachingDataList: List<CoachingApprovalsStepsData>) {
                        // Counts steps over all approvals, e.g. two entries with 3 and 2 steps
                        // store a count of 5.
                        var pendingStepsCount = 0
                        for (data in coachingDataList) {
                            pendingStepsCount += data.stepsData.size
                        }
                        ugcSharedPref.updatePendingStepsCount(pendingStepsCount)

                        val notificationMode = ugcSharedPref.getNotificationMode()

                        // Checking if notifications are active or not
                        val systemService = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        // The approval list is attached only in mode 1 and only when the app has
                        // no active notifications at all. In every other case the notification is
                        // still sent, but with an empty list.
                        val sendLocalPush =
                            if (notificationMode == 1) {
                                systemService.activeNotifications.isEmpty()
                            } else {
                                false
                            }

                        val title = app.getString(R.string.ugcNotificationsTitle)

                        // The message text also depends on notificationMode, so both values come
                        // from the same read of the store.
                        val alertMessage: String = coachingDataList.getAlertMessage(app.resources, notificationMode)

                        // Triggering UGC local push notification
                        val localNotification = LocalNotification(
                            title = title,
                            message = alertMessage,
                            notificationType = LocalNotificationType.UGC_SIGN_OFF,
                            coachingApprovalsDataList = if (sendLocalPush) coachingDataList else emptyList()
                        )

                        app.generateLocalNotification.sendNotification(localNotification)
                    }

                    override fun onError(message: String) = ResultCallback.ResultCallbackDefaults.ignoreMessage(this, message)
                })
            }
        } catch (exception: IOException) {
            // Only IOException and HttpException raised inside the try block are caught; each is
            // logged at debug level and the method returns normally, while other exceptions
            // propagate to the caller.
            LogUtils.logDebug("LocalNotificationsManager", exception.message ?: "Error fetching pending approvals")
        } catch (exception: HttpException) {
            LogUtils.logDebug("LocalNotificationsManager", exception.message ?: "Error fetching pending approvals")
        }
    }

    fun getCourseAssignedNotificationData() {
        // Reads the self feed restricted to the "course:assigned" verb, so only course-assignment
        // activities reach the comparison below.
        repository.fetchAllNotifications(NotificationType.SELF, DefaultOptions.DEFAULT_MARKER, listOf("course:assigned"), object : ResultCallback<SegmentedNotificationData> {
            override fun onSuccess(result: SegmentedNotificationData) {
                LogUtils.logDebug("LocalNotificationsManager", result.toString())
                val courseAssignedLocalNotificationsData = getCourseAssignedLocalNotificationsData(result)
                LogUtils.logDebug("LocalNotificationsManager", "course assigned new notification size: ${courseAssignedLocalNotificationsData.size}")
                // This count is read after getCourseAssignedLocalNotificationsData has just
                // updated it, so it reflects this fetch, not the previous one.
                val unreadCourseAssignedNotificationCount = app.courseAssignedNotificationsDataSource.localNotificationsCount
                LogUtils.logDebug("LocalNotificationsManager", "unread course assigned notification count: $unreadCourseAssignedNotificationCount")

                // With a stored count of 0 or 1 and at least one new update, the first new update
                // gets a detailed notification. With a higher count and new updates, a generic
                // multiple-courses notification is posted without an update or course id.
                if (unreadCourseAssignedNotificationCount <= 1 && courseAssignedLocalNotificationsData.isNotEmpty()) {
                    sendSingleNotification(courseAssignedLocalNotificationsData[0])
                } else if (courseAssignedLocalNotificationsData.isNotEmpty()) {
                    val title = app.resources.getString(R.string.CourseAssignedLocalNotificationsTitleMultiple)
                    sendCourseAssignedNotification(title)
                }
            }

            override fun onError(message: String) = ResultCallback.ResultCallbackDefaults.ignoreMessage(this, message)
        })
    }

    /**
     *  This function will
     *  - store the pending notifications with updateUnreadNotificationsData
     *  - call getCurrentUnreadData with the pending updates and the previously stored unread data
     *  - return emptyList() and reset localNotificationsCount if no unread data was stored before
     *  - otherwise update localNotificationsCount with the size of the unread data and return it
     */
    fun getCourseAssignedLocalNotificationsData(notificationData: SegmentedNotificationData): List<Update> {
        val dataSource = app.courseAssignedNotificationsDataSource
        val dataSourceUnreadData = dataSource.unreadLocalNotifications
        // we put the updates of all pending notifications into the unread data

        val latestNotificationsUnreadData = notificationData.pendingNotificationList.map { it.update }
        dataSource.updateUnreadNotificationsData(latestNotificationsUnreadData)

        val unreadNotificationsData = getCurrentUnreadData(latestNotificationsUnreadData, dataSourceUnreadData)
        // On the first fetch with no stored list, the current pending assignments only become the
        // baseline and nothing is announced; from the next fetch on, only the difference is
        // reported.
        if (dataSourceUnreadData == null) {
            // set local notification cache to 0
            dataSource.updateLocalNotificationsCount(0)
            // no unread data was stored before, so we return an emptyList
            return emptyList()
        }
        // update local notification count with the size of unreadNotificationsData
        dataSource.updateLocalNotificationsCount(unreadNotificationsData.size)
        return unreadNotificationsData
    }

    /**
     * The title always comes from the generic localNotificationsTitle resource; the caller
     * supplies only the body text, the optional update and assignee, and the type.
     */
    fun sendNotification(alert: String, update: Update? = null, teamCourseAssignee: TeamCourseAssignee? = null, localNotificationType: LocalNotificationType) {
        val title = app.getString(R.string.localNotificationsTitle)
        val localNotification = LocalNotification(title, alert, update, teamCourseAssignee, notificationType = localNotificationType)
        app.generateLocalNotification.sendNotification(localNotification)
    }

    fun sendCourseAssignedNotification(alert: String, update: Update? = null, teamCourseAssignee: TeamCourseAssignee? = null) {
        val title = app.getString(R.string.CourseAssignedLocalNotificationsTitle)
        // With a null update the course id is null; with a non-null update, get(0) requires a
        // non-empty activity list. The value is passed as the fifth constructor argument, so the
        // notification can carry the course it opens.
        val courseId = update?.activitiesList?.get(0)?.dalnotix?.extra?.assignedCourseId
        val localNotification = LocalNotification(title, alert, update, teamCourseAssignee, courseId, notificationType = LocalNotificationType.COURSE_ASSIGNED)
        app.generateLocalNotification.sendNotification(localNotification)
    }

    /**
     * Chooses the notification flow from the first activity's verb; a null verb or any verb not
     * listed below sends nothing.
     */
    internal fun sendSingleNotification(update: Update) {
        val relevantStreamActivity = update.activitiesList[0]

        relevantStreamActivity.verb?.let { verb ->
            when (verb) {
                "course:assigned" -> {
                    getAssignedCourseAndNotification(update)
                    LogUtils.logDebug("TAG", "Course assigned notification")
                }
                "course:remote-sign-off-requested", "course:step-remote-sign-off-requested" -> {
                    // Only single-assignee alerts fetch assignee details; multi-assignee alerts
                    // are posted with the formatted critical message and the update, but no
                    // assignee.
                    if (update.isSingleAssigneeAlert()) {
                        getCourseAndNotification(update)
                    } else {
                        // for alerts with more than one assignee we just send the title
                        sendNotification(getCourseLocalNotificationsTitle(update), update, null, LocalNotificationType.SIGN_OFF)
                    }
                }
            }
        }
    }

    /**
     * Builds the body from the content string plus the course name. Without a course id the update
     * is not attached, so the notification carries no course to open.
     */
    private fun getAssignedCourseAndNotification(update: Update) {
        val streamActivity = update.activitiesList[0]
        val courseName = streamActivity.enrichedObject?.data?.name
        val courseId = streamActivity.dalnotix?.extra?.assignedCourseId
        val alert = app.resources.getString(R.string.CourseAssignedLocalNotificationsContent) + " " + courseName

        if (courseId != null) {
            sendCourseAssignedNotification(alert, update)
        } else {
            sendCourseAssignedNotification(alert)
        }
    }

    /**
     * Posts a SIGN_OFF notification after trying to load the assignee and may mark the alert as
     * read. An error, or a missing course id, still posts the message but without the update or
     * assignee, and marks nothing read.
     */
    private fun getCourseAndNotification(update: Update) {
        val alert = getCourseLocalNotificationsTitle(update)
        val streamActivity = update.activitiesList[0]
        val courseId = streamActivity.dalnotix?.extra?.assignedCourseId

        if (courseId != null) {
            fetchCriticalAlertCourseDetails(
                courseId,
                object : ResultCallback<TeamCourseAssignee?> {
                    override fun onSuccess(result: TeamCourseAssignee?) {
                        // setup data for showing local notification
                        if (result != null && !update.read) {
                            val verb = update.activitiesList[0].verb
                            val courseAssignment = result.courseAssignment

                            // && binds tighter than ||, so the check is (step verb and steps
                            // pending) or (course verb and course pending); the read id is stored
                            // only when neither pair holds.
                            if (!(verb == "course:step-remote-sign-off-requested" && CourseAssignmentUtils.hasPendingApprovalForSteps(courseAssignment) ||
                                (verb == "course:remote-sign-off-requested" && CourseAssignmentUtils.hasPendingApprovalForCourse(courseAssignment)))
                            ) {
                                // mark it as read unless an approval for this verb is still pending
                                repository.storeCriticalReadId(update.id, NotificationType.CRITICAL)
                            }

                            sendNotification(alert, update, result, LocalNotificationType.SIGN_OFF)
                        } else if (result == null) {
                            repository.storeCriticalReadId(update.id, NotificationType.CRITICAL)
                            sendNotification(alert, update, null, LocalNotificationType.SIGN_OFF)
                        }
                    }

                    override fun onError(error: String) {
                        sendNotification(alert, null, null, LocalNotificationType.SIGN_OFF)
                    }
                }
            )
        } else {
            sendNotification(alert, null, null, LocalNotificationType.SIGN_OFF)
        }
    }

    /**
     * The critical message is HTML; fromHtml(...).toString() drops the markup so the notification
     * shows plain text.
     */
    private fun getCourseLocalNotificationsTitle(data: Update): String {
        return FormatHtmlString.fromHtml(data.getCriticalMessage(app.resources)).toString()
    }

    fun isRemoteSignOffFeatureEnabled(orgFeatures: OrgFeatures): Boolean {
        // The flag key is checked as-is in OrgFeatures; both initiateAlarmManager and outside
        // callers use this one check for remote sign-off.
        return orgFeatures.isFeatureEnabled("enableRemoteTrainerSignoff")
    }

    /**
     * Deletes the Firestore course step for this coaching step; a null courseStepId deletes
     * nothing.
     */
    fun removeCoachingStepData(step: CoachingStep) {
        val firebaseManager = FirebaseManager.getInstance(app)
        val firestoreId = step.courseStepId
        firestoreId?.let { firebaseManager.deleteCourseStep(it) }
    }
    /**
     * Deletes every document returned by the assigned-course query. A null query does nothing, and
     * with no failure listener attached, a failed query or delete is not reported here.
     */
    fun removeCoachingCourseData(assignedCourseId: String) {

        val firebaseManager = FirebaseManager.getInstance(app)
            firebaseManager.getAssignedCourseQuery(assignedCourseId)?.get()?.addOnSuccessListener { documents ->
                for (docu in documents) {
                    docu.reference.delete()
                }
            }
    }
}
