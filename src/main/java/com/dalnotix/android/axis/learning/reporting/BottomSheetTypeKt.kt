/*
 * Maps each more-options action to the string resource for its label. Java callers reach these
 * maps through the BottomSheetTypeKt class. mapOf keeps insertion order, so iterating lists DELETE
 * first and CANCEL last.
 */
@file:JvmName("BottomSheetTypeKt")

package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.R

val MoreOptions: Map<ManagerActionMoreOption, Int> =
    mapOf(
        ManagerActionMoreOption.DELETE to R.string.delete_assignment,
        ManagerActionMoreOption.CANCEL to R.string.cancel
    )

/**
 * Same as MoreOptions, with MARK_COMPLETE placed between DELETE and CANCEL.
 */
val MoreOptionsWithMarkComplete: Map<ManagerActionMoreOption, Int> =
    mapOf(
        ManagerActionMoreOption.DELETE to R.string.delete_assignment,
        ManagerActionMoreOption.MARK_COMPLETE to R.string.mark_complete_lower_case,
        ManagerActionMoreOption.CANCEL to R.string.cancel
    )
