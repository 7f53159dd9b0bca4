package com.dalnotix.android.axis.learning.reporting

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.dalnotix.android.axis.learning.reporting.reportingViews.FabInterface

/**
 * Provides a floating action button click handler for assigning courses.
 *
 * @param fragment TeamDetailsFragment to access the assign course intent.
 */
class FabClickHandler internal constructor(
    private val fragment: TeamDetailsFragment
) : FabInterface {
    /**
     * The intent is built fresh on each click. Any result returns through the caller's launcher.
     */
    override fun handleFabClick(launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(fragment.getAssignCourseActivityIntent())
    }
}
