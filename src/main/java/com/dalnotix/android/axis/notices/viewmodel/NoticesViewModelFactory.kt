/*
 * Hands ViewModelProvider NoticeDetailsViewModel instances built on one shared
 * LibraryContentRepository.
 */
package com.dalnotix.android.axis.notices.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository

class NoticesViewModelFactory(private val libraryContentStatusRepo: LibraryContentRepository) :
    ViewModelProvider.Factory {
    /**
     * Builds a NoticeDetailsViewModel whatever modelClass is requested; the cast to T is
     * unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return NoticeDetailsViewModel(libraryContentStatusRepo) as T
    }
}
