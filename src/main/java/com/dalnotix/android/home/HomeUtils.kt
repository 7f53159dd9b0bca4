/*
 * Prepares the home screen's data from several sources. HomeUtils merges four alert sources into
 * one list of at most two HomeAlert items, and three network states into one combined state,
 * through MediatorLiveData objects that recompute on each source change. It also picks a greeting
 * by the device's local hour. The top-level functions map course assignments to HomeCourse, fill
 * the course list up to COURSES_DISPLAY_LIMIT, and turn color strings into color ints with a
 * fallback.
 */
package com.dalnotix.android.home

import android.content.res.Resources
import android.graphics.Color
import android.text.Spanned
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.Timestamp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalnotix.android.AppServices
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.UpdateWithSeenState
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.notices.NoticesSummary
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.CourseAssignment
import app.coaching.AppStorageProvider
import theme.Dimensions
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * getHomeMyCourses uses this cap to fill the course list from two sources.
 */
const val COURSES_DISPLAY_LIMIT = 5
/**
 * The ranges are inclusive hours on a 0–23 clock. Hours 0–11 are morning, 12–16 afternoon, and
 * 17–23 fall through to evening.
 */
private const val MORNING_RANGE_START = 0
private const val MORNING_RANGE_END = 11
private const val AFTERNOON_RANGE_START = 12
private const val AFTERNOON_RANGE_END = 16

class HomeUtils {

    // At most two alerts: newest updates first, then coaching approvals, then the oldest urgent notices.
    fun getAlertItems(
        criticalUpdatesItems: List<UpdateWithSeenState>?,
        approvalsItems: List<UpdateWithSeenState>?,
        coachingApprovalsStepsData: List<CoachingApprovalsStepsData>?,
        noticesSummary: NoticesSummary?
    ): List<HomeAlert> {
        val homeAlerts = mutableListOf<HomeAlert>()

        val alerts = ((criticalUpdatesItems ?: emptyList()) + (approvalsItems ?: emptyList()))
            .sortedByDescending { it.update.date }
        if (alerts.isNotEmpty()) {
            homeAlerts.addAll(alerts.take(2).map { HomeAlert.Update(it) })
        }

        // Each stage adds up to two items whenever fewer than two are present, so the list can
        // hold three before the final trim. For example, one update plus three coaching approvals
        // becomes three items, then take(2) keeps the update and the first approval.
        if (!coachingApprovalsStepsData.isNullOrEmpty() && homeAlerts.size < 2) {
            homeAlerts.addAll(
                coachingApprovalsStepsData
                    .take(2)
                    .map { HomeAlert.CoachingApproval(it) }
            )
        }

        // Notices are sorted ascending by timeStamp, so the oldest urgent notices are chosen
        // first.
        if (!noticesSummary?.urgentNotices.isNullOrEmpty() && homeAlerts.size < 2) {
            homeAlerts.addAll(
                noticesSummary!!.urgentNotices.sortedBy { it.timeStamp }.take(2).map { HomeAlert.Notice(it) }
            )
        }

        return homeAlerts.take(2)
    }

    fun getHomeAlertsList(
        courseAssignedCriticalAlertData: MutableLiveData<List<UpdateWithSeenState>>,
        approvalsRequiredData: MutableLiveData<List<UpdateWithSeenState>>,
        ugcData: AppStorageProvider,
        noticesSummary: LiveData<NoticesSummary>
    ): MediatorLiveData<List<HomeAlert>> {
        val mediatorLiveData = MediatorLiveData<List<HomeAlert>>()

        // Each source rebuilds the whole list from its own new value plus the current values of
        // the other three. A source that has not emitted yet gives null, which getAlertItems
        // treats as empty.
        mediatorLiveData.addSource(courseAssignedCriticalAlertData) {
            mediatorLiveData.value = getAlertItems(
                it,
                approvalsRequiredData.value,
                ugcData.value,
                noticesSummary.value
            )
        }

        mediatorLiveData.addSource(approvalsRequiredData) {
            mediatorLiveData.value = getAlertItems(
                courseAssignedCriticalAlertData.value,
                it,
                ugcData.value,
                noticesSummary.value
            )
        }

        mediatorLiveData.addSource(ugcData) {
            mediatorLiveData.value = getAlertItems(
                courseAssignedCriticalAlertData.value,
                approvalsRequiredData.value,
                it,
                noticesSummary.value
            )
        }

        mediatorLiveData.addSource(noticesSummary) {
            mediatorLiveData.value = getAlertItems(
                courseAssignedCriticalAlertData.value,
                approvalsRequiredData.value,
                ugcData.value,
                it
            )
        }

        return mediatorLiveData
    }

    fun getHomeAlertsNetworkState(
        approvalsNetworkState: MutableLiveData<NetworkState>,
        noticesNetworkState: MutableLiveData<NetworkState>,
        courseAssignedAlertsNetworkState: MutableLiveData<NetworkState>
    ): MediatorLiveData<OneShotValue<NetworkState>> {
        val mediatorLiveData = MediatorLiveData<OneShotValue<NetworkState>>()

        // Approvals state passes straight through. The other two sources report LOADING while any
        // other tracked source, approvals included, is still LOADING, so a finished notices or
        // course-alerts load cannot hide a pending one.
        mediatorLiveData.addSource(approvalsNetworkState) {
            mediatorLiveData.value = OneShotValue(it)
        }

        mediatorLiveData.addSource(noticesNetworkState) {
            mediatorLiveData.value = OneShotValue(
                when {
                    approvalsNetworkState.value == NetworkState.LOADING || courseAssignedAlertsNetworkState.value == NetworkState.LOADING -> NetworkState.LOADING
                    else -> it
                }
            )
        }

        mediatorLiveData.addSource(courseAssignedAlertsNetworkState) {
            mediatorLiveData.value = OneShotValue(
                when {
                    approvalsNetworkState.value == NetworkState.LOADING || noticesNetworkState.value == NetworkState.LOADING -> NetworkState.LOADING
                    else -> it
                }
            )
        }

        return mediatorLiveData
    }

    private fun getTimeOfDay(): Int {
        // Reads the wall clock in the device's default time zone and returns the hour, 0–23.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), ZoneId.systemDefault())
            .toLocalTime().hour
    }

    fun getUserGreetingMessage(resources: Resources): Spanned {
        val userName = AppServices.getInstance().apiContext?.account?.firstName
        val timeOfDay = getTimeOfDay()
        // The resource comes from getResourceId(userName). For example, at 16:30 the hour is 16,
        // so the afternoon resource is used; at 17:00 the evening one is.
        val messageResourceId = when (timeOfDay) {
            in MORNING_RANGE_START..MORNING_RANGE_END -> HomeGreetingMessage.MORNING_TIME.getResourceId(userName)
            in AFTERNOON_RANGE_START..AFTERNOON_RANGE_END -> HomeGreetingMessage.AFTERNOON_TIME.getResourceId(userName)
            else -> HomeGreetingMessage.EVENING_TIME.getResourceId(userName)
        }
        val combinedGreetingWithUserName = when {
            // The name is passed as a format argument only when it is non-blank. Otherwise the
            // resource is formatted with no arguments. The result is then parsed as HTML into a
            // Spanned.
            !userName.isNullOrBlank() -> resources.getString(messageResourceId, userName)
            else -> resources.getString(messageResourceId)
        }
        return FormatHtmlString.fromHtml(combinedGreetingWithUserName)
    }
}

/**
 * Padding shared by home composables: horizontal and condensed vertical sizes from Dimensions.
 */
@Composable
fun defaultPaddingValues() = PaddingValues(
    horizontal = Dimensions.horizontalPadding,
    vertical = Dimensions.condensedPadding,
)

fun getHomeCourses(coursesList: List<CourseAssignment>): List<HomeCourse> {
    // Each HomeCourse gets Timestamp.now() at mapping time, so all courses in one call carry
    // roughly the same timestamp instead of a value taken from the assignment.
    return coursesList.map { course ->
        HomeCourse(
            course.assignedCourseId,
            CourseAssignmentUtils.courseProgressValue(course),
            course.coverColor,
            Timestamp.now(),
            course.title,
            CourseAssignmentUtils.courseStepCount(course),
            course.dueDate
        )
    }
}

fun getHomeMyCourses(
    firestoreCourses: List<HomeCourse>,
    activeCoursesCourses: List<HomeCourse>
): List<HomeCourse> {
    // Firestore courses always come first. When there are exactly COURSES_DISPLAY_LIMIT of them,
    // nothing is added.
    return if (firestoreCourses.size == COURSES_DISPLAY_LIMIT) {
        firestoreCourses
    } else {
        // Active courses whose assignedCourseId already appears in the Firestore list are dropped,
        // and the rest fill the remaining slots. For example, with 3 Firestore courses and 4
        // active ones of which 1 duplicates, 3 remain, take(2) keeps 2, and the result holds 5.
        firestoreCourses + activeCoursesCourses.filterNot { course ->
            firestoreCourses.map { it.assignedCourseId }.contains(course.assignedCourseId)
        }.take(COURSES_DISPLAY_LIMIT - firestoreCourses.size)
    }
}

/**
 * Color.parseColor throws IllegalArgumentException on an unrecognised string. The bad value is
 * logged to Crashlytics before the fallback, the value of R.color.default_course (there is no
 * Context here to resolve the resource), is returned.
 */
fun String.toColorIntOrDefaultCourseColor(): Int {
    return try {
        // parseColor accepts forms such as #RRGGBB and #AARRGGBB as well as some color names.
        Color.parseColor(this)
    } catch (e: IllegalArgumentException) {
        FirebaseCrashlytics.getInstance()
            .log("Color: $this , Stack trace: ${e.stackTraceToString()}")
        0xFF3F51B5.toInt()
    }
}
