package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.paging3.PagedListEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TeamCoursesEvents

/**
 * Epoxy controller for the Completed team courses.
 */
internal class CompletedTeamCoursesController(val context: Context) : PagedListEpoxyController<TeamCourse>() {

    /**
     * Flags are read only when models are rebuilt; the setters below do not request a rebuild
     * themselves.
     */
    private var displayErrorMessage = false
    private var loading = true
    private var isDeviceConnected = true

    override fun onExceptionSwallowed(exception: RuntimeException) {
        // Rethrow so implementation errors surface instead of being swallowed.
        throw exception
    }

    override fun addModels(models: List<EpoxyModel<*>>) {
        // Hiding the empty message while a load is in progress keeps it from flashing before the
        // first page arrives.
        if (models.isEmpty() && !loading) {
            EmptyCoursesListModel_()
                .id("emptyCourseList")
                .emptyMessage(context.resources.getString(R.string.empty_completed_team_course_list_message))
                .addTo(this)
        }

        // The API error banner is shown only while the device is online.
        if (displayErrorMessage && isDeviceConnected) {
            ApiErrorMessageModel_()
                .id("apiErrorMessage")
                .addTo(this)
        }
        // Header models added above are added before the paged items, so they appear at the top of
        // the list.
        super.addModels(models)
    }

    /**
     * @param deviceConnectionStatus whether the device is connected or not.
     */
    fun setDeviceConnectivity(deviceConnectionStatus: Boolean) {
        isDeviceConnected = deviceConnectionStatus
    }

    /**
     * Informs the controller that there has been an error loading completed courses from the API. This
     * flag can then be used to display an error message to the users on the course list.
     *
     * @param errorLoadingCompletedCourses true if loading completed courses from the API failed
     */
    fun setDisplayApiErrorMessage(errorLoadingCompletedCourses: Boolean) {
        displayErrorMessage = errorLoadingCompletedCourses
    }

    /**
     * Tracks whether we're in the process of grabbing a set of items from the list.
     *
     * @param loading true while items are being loaded
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * A placeholder uses the negated position as its id, so it stays apart from the "completed-"
     * string ids of loaded items. For example, position 3 gives id -3, and position 0 gives id 0.
     */
    override fun buildItemModel(currentPosition: Int, item: TeamCourse?): EpoxyModel<*> {
        return when (item) {
            // `item` is set to null if the data has not yet been returned from the API. Uses the
            // negated position as the identifier and a placeholder title.
            null -> CompletedTeamCourseViewModel_()
                    .id(-currentPosition)
                    .title("loading $currentPosition")
            else -> {
                // Keying on publishedCourseId keeps the id stable when the same course shows up
                // again after paging or a refresh.
                CompletedTeamCourseViewModel_()
                        .id("completed-${item.publishedCourseId}")
                        .title(item.assignedAuthoredCourse.title)
                        .coverColor(item.assignedAuthoredCourse.coverColor)
                        .listener {
                            val intent = Intent(it.context, ManagerActivity::class.java)
                            // This throws if teamId is null, but only when the row is tapped, not
                            // while the list is being built.
                            intent.putExtra("TEAM_COURSE_DATA", TeamCourseData(item.teamId!!,
                                    item.assignedAuthoredCourse.authoredCourseId,
                                    item.publishedCourseId,
                                    "completed",
                                    item.assignedAuthoredCourse.title))
                            // The view's context must be an Activity, or this cast fails on click.
                            // The analytics event is logged only after the launch call returns.
                            ActivityCompat.startActivityForResult(it.context as Activity,
                                    intent, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE, null)
                            (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(EventTypes.TEAM_COURSES_EVENT,
                                    TeamCoursesEvents.SELECT_COURSE.lookupKey,
                                    item.assignedAuthoredCourse.title, "default")
                        }
            }
        }
    }
}
