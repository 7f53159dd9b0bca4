/*
 * The two step action buttons: mark complete, or submit when remote sign-off is required.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

enum class StepButtonType {
    MARK_COMPLETE_BUTTON,
    SUBMIT_BUTTON
}
