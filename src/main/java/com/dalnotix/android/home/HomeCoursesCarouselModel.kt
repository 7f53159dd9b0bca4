/*
 * Puts a horizontal carousel of recently viewed courses on the home screen. The outer Epoxy model
 * binds a Carousel to a CourseCarouselController supplied as an attribute and sets how many cards
 * show at once. The controller turns each HomeCourse in its data into a HomeCourseView model whose
 * click logs an analytics event and opens the course details. The controller is shared state: it
 * must be set before bind, and its data drives what the carousel shows.
 */
package com.dalnotix.android.home

import android.app.Activity
import android.content.Intent
import android.util.TypedValue

import androidx.core.app.ActivityCompat

import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.TypedEpoxyController
import com.dalnotix.android.CarouselSnapHelperFactory
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.HomeTabEvents
import com.dalnotix.android.epoxy.BindableViewHolder
import com.dalnotix.android.home.firestoreDatabase.HomeCourse

private const val DEFAULT_SPACING = 16

@EpoxyModelClass(layout = R.layout.home_carousel_layout)
abstract class HomeCoursesCarouselModel : EpoxyModelWithHolder<HomeCoursesCarouselModel.HomeCourseHolder>() {

    init {
        // Sets a global default for every Carousel, not just this one, and runs again each time a
        // model is created.
        Carousel.setDefaultGlobalSnapHelperFactory(CarouselSnapHelperFactory())
    }

    @EpoxyAttribute
    lateinit var controller: CourseCarouselController

    override fun bind(holder: HomeCourseHolder) {
        holder.carousel.setController(controller)

        val res = holder.carousel.context
        val outValue = TypedValue()
        // The visible card count is a float resource times an integer span, so 1.5 and 2 give 3
        // cards on screen; resolveRefs set to true follows resource references to the final value.
        res.resources.getValue(R.dimen.home_list_span_calculator_value, outValue, true)
        val value = outValue.float
        holder.carousel.setNumViewsToShowOnScreen(value * res.resources.getInteger(R.integer.home_list_item_span))
        holder.carousel.setPaddingDp(0)
    }

    override fun unbind(holder: HomeCourseHolder) {
        holder.carousel.e() // null out the adapter to prevent leaks
    }

    /**
     * Lets Epoxy keep the carousel's scroll position across recycling, keyed by this model's id.
     */
    override fun shouldSaveViewState(): Boolean {
        return true
    }

    class HomeCourseHolder : BindableViewHolder() {
        val carousel: Carousel by bind(R.id.home_courses_carousel)
    }

    class CourseCarouselController : TypedEpoxyController<List<HomeCourse>>() {
        override fun buildModels(data: List<HomeCourse>?) {
            // Like the snap helper, this spacing is a static default for all Carousels; a null
            // list builds no models.
            Carousel.setDefaultItemSpacingDp(DEFAULT_SPACING)
            data?.forEachIndexed{ i, course ->
                val model = HomeCourseViewModel_()
                // Ids join the index and the course id, so index 0 and course "abc" give
                // "home_courses-0abc".
                model.id("home_courses-$i${course.assignedCourseId}")
                model.title(course.title)
                model.progressValue(course.completedSteps)
                model.progressMax(course.totalSteps)
                model.stepProgressText(R.string.course_progress_text, course.completedSteps, course.totalSteps)
                // A malformed colour string falls back to the default course colour, as in the
                // other course views.
                model.color(course.courseColor.toColorIntOrDefaultCourseColor())
                model.recentCourseClickListener { view ->
                    DalnotixApplication.get(view.context).trackEvent(AnalyticsDataSource.getInstance(view.context.assets).getFirebaseAnalyticsEvent(EventTypes.HOME_TAB_EVENT, HomeTabEvents.HOME_JUMPBACKIN_ITEM.lookupKey))
                    val courseIntent = Intent(view.context, CourseDetailActivity::class.java)
                    courseIntent.putExtra("SELECTED_COURSE_ID", course.assignedCourseId)
                    courseIntent.putExtra("COMPLETED_COURSE_SELECTED", false)
                    // The view's context must be an Activity for this cast; the result returns to
                    // that Activity's onActivityResult with request code 2020.
                    ActivityCompat.startActivityForResult(view.context as Activity, courseIntent, 2020, null)
                }
                add(model)
            }
        }
    }

}
