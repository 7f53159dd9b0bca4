/*
 * When invoked, calls TocFragment.downloadInkdocOf with the fragment and the state's current
 * UpdateAction, which must be non-null.
 */
package com.dalnotix.android

import androidx.compose.runtime.State

internal class TocSelectionAction(
    private val fragment: TocFragment,
    private val selected: State<UpdateAction?>,
) : () -> Unit {
    override fun invoke() {
        TocFragment.downloadInkdocOf(fragment, selected.value!!)
    }
}
