/*
 * Tells DiffUtil how to match SortedStep rows across list versions. Headers of the same kind
 * always match, checkmark rows match by step number within the same kind, and contents are
 * compared with equals.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import androidx.recyclerview.widget.DiffUtil

import com.dalnotix.api.SortedStep

internal class SignOffStepsDiffCallBack: DiffUtil.ItemCallback<SortedStep>(){

  override fun areItemsTheSame(
    oldItem: SortedStep,
    newItem: SortedStep
  ): Boolean {
    if (oldItem is SortedStep.Header && newItem is SortedStep.Header)
      return true
    if (oldItem is SortedStep.SignOffHeader && newItem is SortedStep.SignOffHeader)
      return true
    if (oldItem is SortedStep.WithCheckmark && newItem is SortedStep.WithCheckmark)
      // A step that moves from WithoutCheckmark to WithCheckmark fails every check and is treated
      // as a removal plus an insertion, not a change.
      return oldItem.stepNumber == newItem.stepNumber
    if (oldItem is SortedStep.WithoutCheckmark && newItem is SortedStep.WithoutCheckmark)
      return oldItem.stepNumber == newItem.stepNumber
    return false
  }

  override fun areContentsTheSame(
    oldItem: SortedStep,
    newItem: SortedStep
  ): Boolean {
    return oldItem == newItem
  }
}
