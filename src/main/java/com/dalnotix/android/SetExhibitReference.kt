/*
 * Callback that passes an exhibit id, which may be null, to the view model as internal navigation.
 */
package com.dalnotix.android

import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel

internal class SetExhibitReference(
    private val viewModel: InkdocTocViewModel
) : (String?) -> Unit {
    override fun invoke(exhibitId: String?) {
        viewModel.setExhibitFromInternalNavigation(exhibitId)
    }
}
