package com.dalnotix.android.axis.learning.fragments

import android.view.View

// Collapses the description to two lines and shows the toggle only when it is longer.
class TruncateDescriptionRunnable(
    private val view: View,
    private val fragment: CourseDetailFragment
) : Runnable {
    /**
     * Needs the text laid out first; before layout lineCount is 0 and the toggle would be hidden.
     */
    override fun run() {
        if (fragment.binding.descriptionSection.description.lineCount > 2) {
            fragment.binding.descriptionSection.description.maxLines = 2
            fragment.binding.descriptionSection.showMore.visibility = View.VISIBLE
        } else {
            fragment.binding.descriptionSection.showMore.visibility = View.GONE
        }
    }
}
