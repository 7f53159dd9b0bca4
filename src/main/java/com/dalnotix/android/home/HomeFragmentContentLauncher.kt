package com.dalnotix.android.home

import androidx.activity.result.ActivityResult

/**
 * Launcher callback for when the user returns from the launched activity
 */
internal object HomeFragmentLauncherCallback : Function1<ActivityResult, Unit> {
    /**
     * Forwards every result to b(), whatever its result code.
     */
    override fun invoke(result: ActivityResult) {
        result.resultCode
    }
}
