/*
 * Builds the manager's course detail list with Epoxy: one heading row, then one row per team
 * assignee. setData supplies the assignee list and a flag for remote sign-off.
 * CourseAssignmentUtils uses that flag to work out each row's progress, percent and completion
 * status. Clicking a row passes the assignee to the listener given at construction and logs an
 * analytics event through the hosting ManagerActivity.
 */
package com.dalnotix.android.axis.learning.ui

import android.text.TextUtils
import android.view.View

import com.airbnb.epoxy.Typed2EpoxyController
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TraineeDetailsEvents
import com.dalnotix.android.axis.getCourseCompletionStatusForAnalytics
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

class ManagerDetailController(
  onDisplayAssigneeCourseReportListener: OnDisplayAssigneeCourseReportListener
) :
  Typed2EpoxyController<List<TeamCourseAssignee>, Boolean>() {

  private val teamCourseAssigneeInterface = onDisplayAssigneeCourseReportListener

  /**
   * Epoxy routes recoverable problems, such as duplicate model ids, here; rethrowing turns them
   * into crashes instead of silent logs.
   */
  override fun onExceptionSwallowed(exception: RuntimeException) {
    throw exception
  }

  /**
   * Converts an epoch-millisecond timestamp to a localized date string in the device's zone, or
   * returns an empty string for null.
   */
  private fun convertToDate(timeStamp: Long?): String {
    // Right-to-left locales get the LONG date style and all others MEDIUM; both print digits in
    // the default locale's DecimalStyle.
    val manageTeamFormat = if (TextUtils.getLayoutDirectionFromLocale(
        Locale
          .getDefault()
      ) == View.LAYOUT_DIRECTION_RTL
    ) {
      DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
        .withZone(ZoneId.systemDefault())
        .withLocale(Locale.getDefault())
        .withDecimalStyle(
          DecimalStyle
            .of(
              Locale
                .getDefault()
            )
        )
    } else {
      DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withZone(ZoneId.systemDefault())
        .withLocale(Locale.getDefault())
        .withDecimalStyle(
          DecimalStyle
            .of(
              Locale
                .getDefault()
            )
        )
    }

    return if (timeStamp != null) {
      // Because the system zone is used, the same instant can fall on different days on different
      // devices: 0 is the first day of 1970 in UTC but the last day of 1969 anywhere west of it.
      LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
        .toLocalDate()
        .format(manageTeamFormat)
    } else {
      ""
    }
  }

  /**
   * When data is null, only the heading row is built.
   */
  override fun buildModels(data: List<TeamCourseAssignee>?, isRemoteSignOffEnabled: Boolean) {
    TraineeDetailsHeadingViewModel_()
      .id("learnerDetailsHeader")
      .title(R.string.manager_detail_title)
      .addTo(this)

    // Epoxy ids must be unique among the models, and each row takes its id from the assignment's
    // assignedCourseId.
    data?.forEach { assignee ->
      ManagerDetailViewModel_()
        .id(assignee.courseAssignment.assignedCourseId)
        .name("${assignee.userDetails.firstName} ${assignee.userDetails.lastName}")
        .username(assignee.userDetails.username)
        .version(R.string.manager_detail_completed_version_number, assignee.courseAssignment.version)
        .progressValue(
          CourseAssignmentUtils.assigneeProgress(
            assignee.courseAssignment,
            isRemoteSignOffEnabled
          )
        )
        .progressMax(CourseAssignmentUtils.courseStepCount(assignee.courseAssignment))
        .stepProgressText(
          R.string.manager_detail_item_progress_text,
          CourseAssignmentUtils.assigneeProgressPercent(
            assignee.courseAssignment,
            isRemoteSignOffEnabled
          )
        )
        .completed(convertToDate(assignee.courseAssignment.assigneeCompletionTimestamp))
        .completionStatus(
          CourseAssignmentUtils.assignmentCompletionStatus(
            assignee.courseAssignment,
            isRemoteSignOffEnabled
          )
        )
        .listener {
          // The report is opened first, then the event is logged; the cast requires that the row's
          // context is a ManagerActivity, or it throws ClassCastException.
          teamCourseAssigneeInterface.displayTeamCourseAssigneeReport(assignee)
          (it.context as ManagerActivity).logManagerActivityAnalyticsEvent(
            EventTypes.TRAINEE_DETAILS_EVENTS,
            TraineeDetailsEvents.SELECT_TRAINEE.lookupKey,
            "${assignee.userDetails.firstName} ${assignee.userDetails.lastName}",
            getCourseCompletionStatusForAnalytics(
              assignee.courseAssignment,
              isRemoteSignOffEnabled
            )
          )
        }
        .addTo(this@ManagerDetailController)
    }
  }

  /**
   * Listener for displaying a course assignee report.
   */
  fun interface OnDisplayAssigneeCourseReportListener {
    /**
     * Notifies the [OnDisplayAssigneeCourseReportListener] listener that the user clicked on an
     * item to see a full report for the given [TeamCourseAssignee].
     *
     * @param   teamCourseAssignee  the clicked-on trainee result
     */
    fun displayTeamCourseAssigneeReport(teamCourseAssignee: TeamCourseAssignee)
  }
}
