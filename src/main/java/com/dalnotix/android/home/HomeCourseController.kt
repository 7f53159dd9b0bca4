/*
 * Builds the home course list. An empty or null list becomes one empty-state model. Otherwise the
 * courses go to a nested carousel controller, and a single carousel model holding that controller
 * is added. Both models span the full grid row.
 */
package com.dalnotix.android.home

import android.content.Context
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.axis.R
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.dalnotix.android.utils.GridSpanSize

class HomeCourseController(val context: Context): TypedEpoxyController<List<HomeCourse>?>() {

    /**
     * A single carousel controller is kept for this controller's lifetime, so each build updates
     * the same one the carousel model holds.
     */
    private val carouselController = HomeCoursesCarouselModel.CourseCarouselController()

    override fun buildModels(data: List<HomeCourse>?) {
        val spanCount = context.resources.getInteger(R.integer.home_list_item_span)
        if(data.isNullOrEmpty()) {
            emptyHomeListView {
                id("emptyCourseList")
                emptyMessage(context.resources.getString(R.string.home_course_empty_text))
                image(R.drawable.home_courses_empty_state_icon)
                spanSizeOverride(GridSpanSize(context, spanCount, spanCount))
            }
        } else {
            // The data is set before the carousel model is added.
            carouselController.setData(data)
            homeCoursesCarousel {
                id("home_courses_carousel")
                controller(carouselController)
                spanSizeOverride(GridSpanSize(context, spanCount, spanCount))
            }
        }
    }

    /**
     * Epoxy calls this for errors it would otherwise swallow, such as duplicate model ids.
     * Rethrowing makes them crash the app instead.
     */
    override fun onExceptionSwallowed(exception: RuntimeException) {
        throw exception
    }
}
