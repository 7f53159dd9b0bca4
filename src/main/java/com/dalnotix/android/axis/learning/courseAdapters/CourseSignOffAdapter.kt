/*
 * Displays SortedStep items in a RecyclerView. ListAdapter diffs submitted lists with
 * SignOffStepsDiffCallBack, and SignOffStepsViewHolder inflates and fills each row, using one view
 * type for every item kind.
 */
package com.dalnotix.android.axis.learning.courseAdapters

import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.dalnotix.api.SortedStep

internal class CourseSignOffAdapter: ListAdapter<SortedStep, SignOffStepsViewHolder>(
  SignOffStepsDiffCallBack()
) {

  override fun onBindViewHolder(
    holder: SignOffStepsViewHolder,
    position: Int
  ) {
    val courseSignOffStepsListItem = getItem(position)
    holder.bind(courseSignOffStepsListItem)
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): SignOffStepsViewHolder {
    return SignOffStepsViewHolder.from(parent)
  }
}
