/*
 * Renders a progress value into the sign-off section's text and bar, then refreshes the submit
 * button.
 */
package com.dalnotix.android.axis.learning.fragments

import app.databinding.SignOffSectionBinding
import com.dalnotix.android.axis.R
import java.util.Locale

class ProgressSectionUpdater(
    private val binding: SignOffSectionBinding,
    private val fragment: CourseDetailFragment
) : Function1<Int?, Unit> {
    override fun invoke(progress: Int?) {
        // The value is formatted with %d in the default locale and fills the string resource's
        // placeholder.
        binding.progressText.text = fragment.resources.getString(
            R.string.course_deatils_progress_bar,
            String.format(Locale.getDefault(), "%d", progress)
        )
        binding.progressBar.progress = progress!!
        fragment.showOrHideSubmitButton()
    }
}
