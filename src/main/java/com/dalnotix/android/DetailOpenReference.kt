/*
 * Callback that passes each detail-open flag straight to the view model's setIsDetailOpen.
 */
package com.dalnotix.android

import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel

internal class DetailOpenReference(
    private val viewModel: InkdocTocViewModel
) : (Boolean) -> Unit {
    override fun invoke(isOpen: Boolean) = viewModel.setIsDetailOpen(isOpen)
}
