package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R

/**
 * Holds the composable lambdas of the courses views as singletons,
 * so they are created once and reused.
 */
internal object ComposableSingletonsMyCoursesViewsKt {
    /**
     * Every value here is fixed: count 5, the link enabled and clickable, and a click does nothing. None of
     * it comes from course data.
     */
    @JvmField
    var lambda_1: @Composable () -> Unit = {
        MyCourseGroupHeader(
            text = stringResource(R.string.in_progress),
            count = 5,
            modifier = Modifier.fillMaxWidth(),
            onViewAllDisabled = false,
            viewAllLinkClickable = true,
            onViewAllClick = { }
        )
    }

    internal fun getLambda_1(): @Composable () -> Unit = lambda_1
}
