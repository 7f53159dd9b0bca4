/*
 * Renders one assigned course list entry as an AssignedCourseCard. The view model, layout flags,
 * activity result launcher and sheet callback held by the constructor are passed through
 * unchanged. Whether the card offers actions is worked out for each entry from its card data and
 * the manager action reason flag.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.repository.AssignmentCardData
import com.dalnotix.android.axis.learning.repository.shouldOfferActions
import com.dalnotix.android.axis.learning.viewmodel.ReportingAssignedCourseViewModel

/**
 * Content of one entry in the assigned course list; entries that are not loaded yet render nothing.
 */
internal class DisplayCoursesAssignedCourseCardsItem(
    private val isManagerActionReasonEnabled: Boolean,
    private val viewModel: ReportingAssignedCourseViewModel,
    private val isPhone: Boolean,
    private val enabled: Boolean,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val openSheet: (WriteActivityParams) -> Unit,
) {
    @Composable
    fun invoke(itemsIndexed: LazyItemScope, index: Int, data: AssignmentCardData?) {
        data?.let {
            // offerActions is recomputed on each composition from the current card data, so it
            // follows changes to that entry rather than being fixed when this item object is
            // built.
            AssignedCourseCard(
                viewModel = viewModel,
                data = it,
                isPhone = isPhone,
                enabled = enabled,
                offerActions = shouldOfferActions(it, isManagerActionReasonEnabled),
                launcher = launcher,
                openSheet = openSheet,
            )
        }
    }

}
