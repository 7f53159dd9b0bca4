package com.dalnotix.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared lambda instances used by the Ask Dalnotix summary.
 */
internal object AskDalnotixSummarySingletons {
    /**
     * No tint is passed, so Icon uses its default tint.
     */
    val closeButtonLambda: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "close")
    }
}
