package com.dalnotix.android.axis.learning.reporting.reportingViews

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * Interface for screens handling a Fab button click
 */
interface FabInterface {

    /**
     * Handles a Fab click
     * @param launcher activity result launcher available to the click handler
     */
    fun handleFabClick(launcher: ActivityResultLauncher<Intent>)
}
