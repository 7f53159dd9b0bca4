/*
 * Shows in-progress course assignments as one horizontally scrolling carousel row. The outer model
 * binds a Carousel and hands it a nested controller, which turns a list of CourseAssignment into
 * one course card per item. Each card shows the title, a progress bar of completed steps against
 * steps plus one, a formatted progress string and the cover color. A tap on a card opens
 * CourseDetailActivity for that assignment. Settling scrolls in mid-list and course taps are
 * reported as My Courses analytics events through the application object.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.TypedEpoxyController
import com.airbnb.epoxy.t
import com.dalnotix.android.CarouselSnapHelperFactory
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.epoxy.BindableViewHolder
import com.dalnotix.api.CourseAssignment

/**
 * Carousel model for the carousel of all In Progress Active courses to be shown on My Courses
 * screen. This is going to be used on the My Courses screen. It will
 * indicate course titles, colors, and click - actions to course detail activity.
 */
abstract class InProgressActiveCarouselModel : t<InProgressActiveCarouselModel.CarouselHolder>() {
  
  class CarouselHolder : BindableViewHolder() {
    /**
     * Looked up by R.id.carousel, so the holder's layout must contain a Carousel with that id.
     */
    val carousel by bind<Carousel>(R.id.carousel)
  }
  
  // region Setters
  
  lateinit var controller: CarouselController
  
  // endregion
  
  init {
    // Runs on every model construction and sets a process-wide default on Carousel, not a setting
    // for this carousel alone.
    Carousel.setDefaultGlobalSnapHelperFactory(CarouselSnapHelperFactory())
  }
  
  // region EpoxyModelWithHolder
  
  override fun bind(holder: CarouselHolder) {
    holder.carousel.apply {
      // bind reads the lateinit controller here, so it must be set before the model is bound or
      // Kotlin throws UninitializedPropertyAccessException.
      setController(controller)
      // With 2.2, each card is sized so that two full cards and part of a third fit in the
      // carousel's width, which shows that the row scrolls.
      setNumViewsToShowOnScreen(2.2f)
      setPaddingDp(0)
      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)
          when (newState) {
            // Only the settling state is reported; every other state falls through to the empty
            // else branch.
            RecyclerView.SCROLL_STATE_SETTLING -> {
              // 1 and -1: the carousel can still scroll both forward and back
              if (recyclerView.canScrollHorizontally(1)
                  && recyclerView.canScrollHorizontally(-1)) {
                (recyclerView.context.applicationContext as DalnotixApplication?)
                    ?.trackEvent(EventTypes.MY_COURSES_EVENTS, MyCoursesEvents.SCROLL_IN_PROGRESS_COURSES.lookupKey)
              }
            }
            else -> {
            }
          }
        }
      })
    }
  }
  
  override fun unbind(holder: CarouselHolder) {
    holder.carousel.e()
  }
  
  /**
   * Lets Epoxy save and restore the carousel's view state, such as its scroll position, when the
   * row is recycled and bound again.
   */
  override fun shouldSaveViewState(): Boolean = true
  
  // endregion
  
  // region CarouselController
  
  class CarouselController : TypedEpoxyController<List<CourseAssignment>>() {
    
    /**
     * Counts steps with a non-null assigneeCompletionTimestamp; an assignment with 3 steps, 2 of
     * them completed, gives 2.
     */
    fun courseProgressValue(courseAssignment: CourseAssignment) : Int {
      var progressValue = 0
      courseAssignment.steps.forEach {
        progressValue += if (it.assigneeCompletionTimestamp != null) 1 else 0
      }
      return progressValue
    }
    
    /**
     * Adds one to the step count, so 3 steps give a maximum of 4, and an assignment with no steps
     * gives 1, never 0.
     */
    fun courseStepCount(courseAssignment: CourseAssignment) : Int {
      return courseAssignment.steps.size + 1
    }
    
    override fun buildModels(data: List<CourseAssignment>?) {
      
      // Sets a process-wide Carousel default on every rebuild rather than a value for this
      // carousel only.
      Carousel.setDefaultItemSpacingDp(16)
      
      // Null data builds no models, which leaves the carousel empty.
      if (data != null) {
        // Each id joins a fixed prefix with assignedCourseId, so Epoxy's diffing keeps a card tied
        // to its course across rebuilds. The step text repeats the completed count and the
        // steps-plus-one total. Color.parseColor throws IllegalArgumentException if coverColor is
        // not a valid color string.
        data.forEachIndexed { index, assignment ->
          add(InProgressActiveCourseViewModel_()
              .id("active_inprogress-" + assignment.assignedCourseId)
              .title(assignment.title)
              .progressValue(courseProgressValue(assignment))
              .progressMax(courseStepCount(assignment))
              .stepProgressText(R.string.course_progress_text,
                  assignment.steps.sumBy { step -> if (step.assigneeCompletionTimestamp != null) 1 else 0 }, (assignment.steps.size + 1))
              .color(Color.parseColor(assignment.coverColor))
              .recentCourseClickListener(View.OnClickListener { v ->
                val intent = Intent(v.context, CourseDetailActivity::class.java)
                // data[index] is the same element as assignment; the listener captures both when
                // the models are built.
                intent.putExtra("SELECTED_ASSIGNED_COURSE", data[index])
                intent.putExtra("COMPLETED_COURSE_SELECTED", false)
                // The cast requires the clicked view's context to be an Activity, or it throws
                // ClassCastException. The result returns to that Activity's onActivityResult with
                // request code 2020.
                ActivityCompat.startActivityForResult(v.context as Activity, intent, 2020, null)
                
                (v.context.applicationContext as DalnotixApplication?)
                    ?.trackEvent(EventTypes.MY_COURSES_EVENTS, MyCoursesEvents.SELECT_COURSE.lookupKey, assignment.title, "In Progress")
              }))
        }
      }
    }
  }
  
  // endregion
}
