/*
 * Looks up the view model's cookie for a URL, giving an empty string when there is none.
 */
package com.dalnotix.android

import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel

internal class CookieForUrlReference(
    private val viewModel: InkdocTocViewModel
) : (String) -> String {
    override fun invoke(url: String): String = viewModel.cookieForUrl(url) ?: ""
}
