/*
 * Callback whose every invoke calls refreshToc on the held view model, taking no arguments.
 */
package com.dalnotix.android

import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel

internal class RefreshTocReference(
    private val viewModel: InkdocTocViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshToc()
    }
}
