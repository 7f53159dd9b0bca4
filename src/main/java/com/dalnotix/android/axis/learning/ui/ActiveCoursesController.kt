/*
 * Builds the active-courses screen for an Epoxy grid: a paged list of not-started course
 * assignments, preceded by optional error, empty, in-progress and not-started rows. The
 * in-progress rows hold a horizontal carousel driven by a separate nested controller. Callers push
 * data through submitVerticalList and updateCarousel, and push screen state through the setters.
 * The setters only store values and never request a rebuild, so new state shows on the next model
 * build. On each build, addModels places the extra rows ahead of the item models that
 * buildItemModel creates for each paged position.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import grid.GridSpan
import com.dalnotix.api.CourseAssignment

class ActiveCoursesController(val context: Context) : PagedListEpoxyController<CourseAssignment>() {
    /**
     * Starts true, so the empty-list message stays hidden until a caller sets loading to false.
     */
    private var loading = true
    private var isDeviceConnected = true
    private var remainingCount = 0
    /**
     * Count shown in the in-progress header title; it is separate from the carousel's actual item
     * count.
     */
    private var initialCount = 0
    private var displayErrorMessage = false

    /**
     * Nested controller for the in-progress carousel; addModels also reads its currentData to
     * decide whether the in-progress section and the empty message appear.
     */
    private val carouselController = InProgressActiveCarouselModel.CarouselController()

    /**
     * The base controller calls buildItemModel for each position of the paged list as its pages
     * load.
     */
    fun submitVerticalList(pagedList: PagedList<CourseAssignment>) {
        submitList(pagedList)
    }

    fun updateCarousel(list: List<CourseAssignment>) {
        carouselController.setData(list)
    }

    fun setDeviceConnectivity(deviceConnectionStatus: Boolean) {
        isDeviceConnected = deviceConnectionStatus
    }

    fun setDisplayApiErrorMessage(errorLoadingActiveCourses: Boolean) {
        displayErrorMessage = errorLoadingActiveCourses
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun updateRemainingCount(count: Int) {
        remainingCount = count
    }

    fun updateInitialCount(count: Int) {
        initialCount = count
    }

    /**
     * Adds up each step's estimatedTimeInMinutes after converting it with toInt; for example,
     * steps of 10 and 15 give "25", and no steps give "0".
     */
    private fun durationInMinutes(courseAssignment: CourseAssignment): String {
        var duration = 0
        for (step in courseAssignment.steps) {
            duration += step.estimatedTimeInMinutes.toInt()
        }
        return duration.toString()
    }

    /**
     * Reports one more than the step list's size, so three steps display as "4".
     */
    private fun numberOfSteps(courseAssignment: CourseAssignment): String {
        return String.format("%d", courseAssignment.steps.size + 1)
    }

    /**
     * Here models holds the paged item models; every row added before super.addModels is placed
     * above them.
     */
    override fun addModels(models: List<EpoxyModel<*>>) {
        // The API error row is only shown while connected, so an offline device never shows it.
        if (displayErrorMessage && isDeviceConnected) {
            ApiErrorMessageModel_()
                    .id("apiErrorMessage")
                    .spanSizeOverride(GridSpan.from(context, ActiveTeamCoursesController.SPAN_COUNT_ON_PHONE))
                    .addTo(this)
        }
        // Null carousel data passes the check through "!= false", so the message needs no paged
        // items, an absent or empty carousel, and loading finished.
        if (models.isEmpty() && (carouselController.currentData?.isEmpty() != false) && !loading) {
            EmptyCoursesListModel_()
                    .id("emptyCourseList")
                    .emptyMessage(context.resources.getString(R.string.empty_active_my_course_list_message))
                    .spanSizeOverride(GridSpan.from(context, SPAN_COUNT_ON_PHONE))
                    .addTo(this)
        }
        // The "== true" check treats null carousel data as having no in-progress courses.
        if (carouselController.currentData?.isNotEmpty() ==  true) {
            CoursesSectionViewModel_()
                    .id("inProgressHeader")
                    .title(R.string.in_progress_with_count, initialCount)
                    .backgroundColor(context.getColor(R.color.white))
                    .spanSizeOverride(GridSpan.from(context, SPAN_COUNT_ON_PHONE))
                    .addTo(this)
            InProgressActiveCarouselModel_()
                    .id("carousel")
                    .controller(carouselController)
                    .spanSizeOverride(GridSpan.from(context, SPAN_COUNT_ON_PHONE))
                    .addTo(this)
        }
        // The not-started header appears only when paged items exist, and its title shows
        // remainingCount.
        if (models.isNotEmpty()) {
            CoursesSectionViewModel_()
                    .id("nonStartedHeader")
                    .title(R.string.not_started_with_count, remainingCount)
                    .spanSizeOverride(GridSpan.from(context, SPAN_COUNT_ON_PHONE))
                    .addTo(this)
        }
        super.addModels(models)
    }

    /**
     * A null item is a placeholder for a position whose page has not loaded; negating the position
     * gives it a numeric id, so position 3 gets id -3.
     */
    override fun buildItemModel(currentPosition: Int, item: CourseAssignment?): EpoxyModel<*> {
        return when(item) {
            null -> UnstartedActiveCourseViewModel_()
                    .id(-currentPosition)
                    .title("loading $currentPosition")
            else -> UnstartedActiveCourseViewModel_()
                    .id("active_unstarted-" + item.assignedCourseId)
                    .title(item.title)
                    .color(Color.parseColor(item.coverColor))
                    .duration(durationInMinutes(item))
                    .stepCount(numberOfSteps(item))
                    .listener(View.OnClickListener {
                        // The completed flag is false, so the detail screen receives the
                        // assignment as a not-started course.
                        val intent = Intent(it.context, CourseDetailActivity::class.java).apply {
                            this.putExtra("SELECTED_ASSIGNED_COURSE", item)
                            this.putExtra("COMPLETED_COURSE_SELECTED", false)
                        }
                        // The view's context is cast to Activity and the result uses request code
                        // 2020. The analytics event is logged after the activity starts, labelled
                        // "Not Started".
                        ActivityCompat.startActivityForResult(it.context as Activity, intent, 2020, null)
                        (it.context.applicationContext as DalnotixApplication).logAnalyticsEvent(
                                EventTypes.MY_COURSES_EVENTS,
                                MyCoursesEvents.SELECT_COURSE.lookupKey,
                                item.title,
                                "Not Started"
                        )
                    })

        }
    }

    /**
     * Rethrows instead of ignoring the error, so a failure while building models surfaces at once.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }

    companion object {
        /**
         * Span count used for every full-width row this controller adds.
         */
        const val SPAN_COUNT_ON_PHONE = 2
    }
}
