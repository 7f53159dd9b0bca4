/*
 * Implements (Boolean) -> Unit as a no-op that ignores the Boolean.
 */
package com.dalnotix.android.axis.learning.compose

internal object CoursesSortOrderSettingPreviewCheckedChange : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = Unit
}
