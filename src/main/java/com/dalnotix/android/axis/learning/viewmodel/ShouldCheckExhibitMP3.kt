/*
 * Pairs the Polly flag with the exhibit id so one emission carries both.
 */
package com.dalnotix.android.axis.learning.viewmodel

internal suspend fun shouldCheckExhibitMP3(exhibitId: String?, isCheckExhibitMP3Enabled:Boolean): Pair<Boolean, String?> {
    return Pair(isCheckExhibitMP3Enabled, exhibitId)
}
