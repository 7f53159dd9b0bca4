/*
 * Composable overlay that renders the Ask Dalnotix action menu from the current data state, wiring
 * five actions that each call a TocFragment opener.
 */
package com.dalnotix.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dalnotix.android.ask.AskDalnotixData

internal class AskDalnotixOverlayContent(
    private val dismissedState: State<Boolean>,
    private val dataState: State<AskDalnotixData>,
    private val flagState: State<Boolean>,
    private val fragment: TocFragment
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading both states here means a flag or dismissal change removes the menu on
        // recomposition.
        if (!flagState.value) return
        if (dismissedState.value) return

        AskDalnotixActionMenu(
            dataState.value,
            OpenInformativeSummaryAction(fragment),
            OpenDescriptiveSummaryAction(fragment),
            OpenInkdocChatAction(fragment),
            OpenFaqAction(fragment),
            OpenInkyChatAction(fragment)
        )
    }
}
