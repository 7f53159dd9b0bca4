/*
 * Function that turns web view settings into an exhibit URL by asking the view model's
 * getExhibitUrl.
 */
package com.dalnotix.android

import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel

internal class ExhibitUrlReference(
    private val viewModel: InkdocTocViewModel
) : (LiveWebViewSettings) -> String {
    override fun invoke(settings: LiveWebViewSettings): String = viewModel.getExhibitUrl(settings)
}
