/*
 * Shows a section whose nested EpoxyRecyclerView is driven by a RecentlyCompletedController passed
 * in as an Epoxy attribute, so the controller must be set before bind runs. The controller turns a
 * list of CourseAssignment into one heading model followed by one completed-course row per
 * assignment. Tapping a row opens CourseDetailActivity with the assignment and a completed flag,
 * then reports a selection event through the application.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.epoxy.BindableViewHolder
import com.dalnotix.api.CourseAssignment

/**
 * Epoxy Model for the recently completed courses list
 */

@EpoxyModelClass(layout = R.layout.section_view)
abstract class RecentlyCompletedCoursesModel : EpoxyModelWithHolder<RecentlyCompletedCoursesModel.RecentHolder>() {
    /**
     * Returning true makes Epoxy save and restore this view's state when it is recycled, such as
     * the nested list's scroll position.
     */
    override fun shouldSaveViewState(): Boolean {
        return true
    }

    @EpoxyAttribute
    lateinit var controller: RecentlyCompletedController

    override fun bind(holder: RecentHolder) {
        // Binding only attaches the controller; the rows come from whatever data that controller
        // holds.
        holder.recyclerView.setController(controller)
    }

    class RecentHolder: BindableViewHolder() {
        val recyclerView by bind<EpoxyRecyclerView>(R.id.recent_list)
    }

    class RecentlyCompletedController() : TypedEpoxyController<List<CourseAssignment>>() {

        /**
         * The heading is always added, even when data is null; its text is hidden when the list is
         * null or empty.
         */
        override fun buildModels(data: List<CourseAssignment>?) {
            CoursesSectionViewModel_()
                    .id("lastSevenDays")
                    .title(R.string.last_seven_days)
                    .hideText(data.isNullOrEmpty())
                    .addTo(this)

            // Row ids join a prefix with assignedCourseId, so course 42 gets "recent-course42" and
            // Epoxy can match rows across rebuilds.
            data?.forEach { assignment ->
                CompletedCourseViewModel_()
                        .id("recent-course${assignment.assignedCourseId}")
                        .title(assignment.title)
                        .completed(R.string.my_courses_completed_text_with_date, convertToDate((assignment.assigneeCompletionTimestamp)))
                        .coverColor(assignment.coverColor)
                        .version(R.string.my_courses_completed_version_number, assignment.version)
                        .listener(View.OnClickListener { view ->
                            val intent = Intent(view.context, CourseDetailActivity::class.java)
                            // The detail screen receives the whole assignment plus a flag marking
                            // it as completed.
                            intent.putExtra("SELECTED_ASSIGNED_COURSE", assignment)
                            intent.putExtra("COMPLETED_COURSE_SELECTED", true)
                            // The view's context must be an Activity or the cast throws; the
                            // result comes back under request code 2020. Tracking runs after the
                            // launch and is skipped if the application context is not a
                            // DalnotixApplication.
                            ActivityCompat.startActivityForResult(view.context as Activity, intent, 2020, null)
                            (view.context.applicationContext as DalnotixApplication?)?.trackEvent(
                                    EventTypes.MY_COURSES_EVENTS,
                                    MyCoursesEvents.SELECT_COURSE.lookupKey,
                                    assignment.title,
                                    "Last 7 days")
                        })
                        .addTo(this)
            }
        }
    }
}
