/*
 * Binds one SortedStep to an inflated sign-off row. SignOffHeader and Header rows hide the step
 * name and show a text label beside the trainer image, which holds a timer icon for SignOffHeader
 * and is cleared for Header. WithCheckmark and WithoutCheckmark rows differ only in whether the
 * check mark is visible, and both go through displayStepInfo to show a numbered title. Each of
 * these branches sets all four views it touches, because a recycled holder keeps the visibility
 * left by its previous row.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.databinding.CourseSignoffStepsListBinding

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.api.SortedStep

import java.util.Locale

internal class SignOffStepsViewHolder private constructor(var binding: CourseSignoffStepsListBinding) :
  RecyclerView.ViewHolder(binding.root) {

  private fun displayStepInfo(stepNumber: Int, stepTitle: String?) {
    binding.stepName.visibility = View.VISIBLE
    binding.stepInitial.visibility = View.GONE
    binding.trainerInitialImage.visibility = View.GONE
    // The number is formatted with the default locale before it is inserted into the step_number
    // string, and the result is then uppercased in that same locale.
    var stepNumberText = binding.root.resources.getString(R.string.step_number,"%d".format(Locale.getDefault(), stepNumber))
    stepNumberText = stepNumberText.uppercase(Locale.getDefault())
    val stepText = "$stepNumberText $stepTitle"
    binding.stepName.text = FormatHtmlString.fromHtml(stepText)
  }

  fun bind(courseSignOffStepsListItem: SortedStep) {
    if (courseSignOffStepsListItem is SortedStep.SignOffHeader) {
      // INVISIBLE keeps the check mark's space in the layout so rows stay aligned, while GONE
      // removes stepName from the layout entirely.
      binding.checkMark.visibility = View.INVISIBLE
      binding.stepName.visibility = View.GONE
      binding.stepInitial.visibility = View.VISIBLE
      binding.stepInitial.text =  binding.root.resources.getString(R.string.awaiting_approval)
      binding.trainerInitialImage.visibility = View.VISIBLE
      binding.trainerInitialImage.setImageDrawable(
        binding.root.resources.getDrawable(
          R.drawable.ic_icon_timer_small,
          null
        ))
    }
    else if (courseSignOffStepsListItem is SortedStep.Header){
      binding.checkMark.visibility = View.INVISIBLE
      binding.stepName.visibility = View.GONE
      binding.stepInitial.visibility = View.VISIBLE
      binding.stepInitial.text = binding.root.resources.getString(R.string.missing_trainer_initial)
      binding.trainerInitialImage.visibility = View.VISIBLE
      // The drawable has to be cleared here because a recycled holder may still show the timer
      // icon from an earlier SignOffHeader row.
      binding.trainerInitialImage.setImageDrawable(null)
    } else {
      if (courseSignOffStepsListItem is SortedStep.WithCheckmark) {
        binding.checkMark.visibility = View.VISIBLE
        val stepNumber = courseSignOffStepsListItem.stepNumber
        val stepTitle = courseSignOffStepsListItem.stepTitle
        displayStepInfo(stepNumber,stepTitle)
      } else if (courseSignOffStepsListItem is SortedStep.WithoutCheckmark){
        binding.checkMark.visibility = View.INVISIBLE
        val stepNumber = courseSignOffStepsListItem.stepNumber
        val stepTitle = courseSignOffStepsListItem.stepTitle
        displayStepInfo(stepNumber,stepTitle)
      }
    }
  }

  companion object {
    /**
     * Inflates without attaching to parent, since RecyclerView attaches the item view itself.
     */
    fun from(parent: ViewGroup): SignOffStepsViewHolder {
      val binding =
        CourseSignoffStepsListBinding.inflate(
          LayoutInflater.from(parent.context), parent, false
        )
      return SignOffStepsViewHolder(binding)
    }
  }
}
