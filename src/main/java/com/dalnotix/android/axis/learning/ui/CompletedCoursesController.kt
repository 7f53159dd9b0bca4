/*
 * Builds the completed-courses screen: a recently completed section, an "older" header and paged
 * completed-course rows, plus error and empty states. As in the active list, the setters only
 * store flags, and addModels uses them on the next build. The build follows one of three layouts:
 * an error row, an empty message, or the normal sections followed by the paged rows. The top-level
 * convertToDate turns a completion timestamp into the localized date shown in each row.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.paging.PagedList

import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging.PagedListEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.api.CourseAssignment

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

class CompletedCoursesController(val context: Context): PagedListEpoxyController<CourseAssignment>()  {
    private var loading = true
    private var isDeviceConnected = true
    private var displayErrorMessage = false

    /**
     * Nested controller for the recently completed section; its currentData also decides whether
     * the empty message replaces the sections.
     */
    private val recentController = RecentlyCompletedCoursesModel.RecentlyCompletedController()

    fun submitVerticalList(pagedList: PagedList<CourseAssignment>) {
        submitList(pagedList)
    }

    fun updateRecentlyCompletedList(list: List<CourseAssignment>) {
        recentController.setData(list)
    }

    fun setDeviceConnectivity(deviceConnectionStatus: Boolean) {
        isDeviceConnected = deviceConnectionStatus
    }

    fun setDisplayApiErrorMessage(errorLoadingCompletedCourses: Boolean) {
        displayErrorMessage = errorLoadingCompletedCourses
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Error and empty states are exclusive: when the error row shows, neither the empty message
     * nor the sections are added.
     */
    override fun addModels(models: List<EpoxyModel<*>>) {
        // If the API did not succeed and the device is connected, display error message
        if (displayErrorMessage && isDeviceConnected) {
            // In the error case the paged rows are still appended below the error row by the final
            // super.addModels call.
            ApiErrorMessageModel_()
                    .id("apiErrorMessage")
                    .addTo(this)
        } else {
            // If there are no models, the API succeeded and no completed items exist display empty list message
            if (models.isEmpty() && recentController.currentData?.isEmpty() != false && !loading) {
                EmptyCoursesListModel_()
                        .id("emptyCourseList")
                        .emptyMessage(context.resources.getString(R.string.empty_completed_my_courses_list_message))
                        .addTo(this)
                // Models is empty at this point, so super adds no paged rows, and the early return
                // skips the recent section and header.
                super.addModels(models)
                return
            }
            // The recent section is added even if its own list is empty, as long as paged items
            // exist or loading is still running.
            RecentlyCompletedCoursesModel_()
                    .id("recent_list")
                    .controller(recentController)
                    .addTo(this)

            // The older header row is always present in the normal layout; hideText only hides its
            // title when there are no paged rows.
            CoursesSectionViewModel_()
                    .id("older")
                    .title(R.string.older)
                    .hideText(models.isEmpty())
                    .addTo(this)
        }
        super.addModels(models)
    }

    /**
     * Null items are placeholders for pages not yet loaded and get a negated-position id, so
     * position 5 gets id -5.
     */
    override fun buildItemModel(currentPosition: Int, item: CourseAssignment?): EpoxyModel<*> {
        return when (item) {
            null -> CompletedCourseViewModel_()
                    .id(-currentPosition)
                    .title("loading $currentPosition")
            else -> CompletedCourseViewModel_()
                    .id("completed-" + item.assignedCourseId)
                    .title(item.title)
                    .completed(R.string.my_courses_completed_text_with_date, convertToDate(item.assigneeCompletionTimestamp))
                    .coverColor(item.coverColor)
                    .version(R.string.my_courses_completed_version_number, item.version)
                    .listener(View.OnClickListener {
                        val intent = Intent(it.context, CourseDetailActivity::class.java).apply {
                            this.putExtra("SELECTED_ASSIGNED_COURSE", item)
                            // The completed flag is true here, which sets these rows apart from
                            // the active list's not-started rows.
                            this.putExtra("COMPLETED_COURSE_SELECTED", true)
                        }
                        // The view's context is cast to Activity. Analytics goes through the
                        // controller's context, labelled "Older", and the safe call skips logging
                        // when the application context is null.
                        ActivityCompat.startActivityForResult(it.context as Activity, intent, 2020, null)
                        (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
                                EventTypes.MY_COURSES_EVENTS,
                                MyCoursesEvents.SELECT_COURSE.lookupKey,
                                item.title,
                                "Older"
                        )
                    })
        }
    }

    /**
     * Rethrows swallowed model-building exceptions so they surface instead of being ignored.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }
}

/**
 * Returns an empty string for a null timestamp. Otherwise the millisecond timestamp becomes a
 * local date in the system time zone. Right-to-left default locales use the LONG date style and
 * all others use MEDIUM, both with the locale's digits through DecimalStyle. For example, 0 with a
 * UTC system zone yields 1970-01-01 in that style.
 */
fun convertToDate(timeStamp: Long?): String {

    return timeStamp?.let {
        val formatter = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
                .withZone(ZoneId.systemDefault())
                .withLocale(Locale.getDefault())
                .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
        } else {
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                .withZone(ZoneId.systemDefault())
                .withLocale(Locale.getDefault())
                .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
        }

        // The timestamp is taken as milliseconds since the epoch, not seconds.
        val date = Instant.ofEpochMilli(timeStamp)
        LocalDateTime.ofInstant(date, ZoneId.systemDefault()).toLocalDate().format(formatter)
    } ?: ""
}
