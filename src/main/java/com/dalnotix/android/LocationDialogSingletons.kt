package com.dalnotix.android

import androidx.compose.runtime.Composable

/**
 * Holds the composable that renders the location required dialog body.
 */
object LocationDialogSingletons {

    /** The lambda invoked to render the dialog body. */
    val content: @Composable () -> Unit = {
        LocationRequiredScreen()
    }
}
