/*
 * Callback that forwards a URL, which may be null, to the view model's navigateToNewExhibit.
 */
package com.dalnotix.android

import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel

internal class NavigateNewExhibitReference(
    private val viewModel: InkdocTocViewModel
) : (String?) -> Unit {
    override fun invoke(url: String?) {
        viewModel.navigateToNewExhibit(url)
    }
}
