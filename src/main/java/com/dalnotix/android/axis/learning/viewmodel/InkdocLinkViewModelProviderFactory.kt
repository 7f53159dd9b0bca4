/*
 * Supplies InkdocLinkViewModel instances built with one InkdocTocRepository. The create method
 * ignores modelClass and returns that view model cast unchecked to T.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.repository.InkdocTocRepository

class InkdocLinkViewModelProviderFactory(private val inkdocTocRepository: InkdocTocRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return InkdocLinkViewModel(inkdocTocRepository) as T
    }
}
