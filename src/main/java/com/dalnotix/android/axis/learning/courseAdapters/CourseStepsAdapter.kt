package com.dalnotix.android.axis.learning.courseAdapters

import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData

/**
 * @param stepsGated When true, the adapter computes whether each step is pre-greened or gated
 * and passes it to [StepsViewHolder] together with [completeStep].
 */
internal class CourseStepsAdapter(
  private val stepsGated: Boolean,
  private val ugcApprovalsStepsData: CoachingApprovalsStepsData?,
  val completeStep: CompleteStep
  ): ListAdapter<CourseDetailStepOrSectionHeader, StepsViewHolder>(StepsDiffCallBack()) {

  override fun onBindViewHolder(holder: StepsViewHolder, position: Int) {
    val courseDetailsStepsHeaderListItem = getItem(position)
    // Nothing is pre-greened unless steps are gated. Past position 0, an item is pre-greened if it
    // is completed or directly follows an incomplete section header. For example, in [incomplete
    // header, step], the step is pre-greened.
    val isPreGreen = if (!stepsGated) false else when (position) {
      0 -> courseDetailsStepsHeaderListItem.step != null // The first item is pre-greened only when it is a step.
      else -> courseDetailsStepsHeaderListItem.isCompleted ||
        // Otherwise pre-green an item that follows an incomplete section header
      (getItem(position-1).step == null && getItem(position-1).isCompleted == false)
    }
    holder.bind(courseDetailsStepsHeaderListItem, stepsGated, isPreGreen, ugcApprovalsStepsData, completeStep)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepsViewHolder {
    return StepsViewHolder.from(parent)
  }

}
