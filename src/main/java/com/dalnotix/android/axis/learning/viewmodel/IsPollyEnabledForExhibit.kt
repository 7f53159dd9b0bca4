package com.dalnotix.android.axis.learning.viewmodel

/**
 * A null exhibitId leaves the flag untouched and skips the request.
 */
internal suspend fun InkdocTocViewModel.isPollyEnabledForExhibit(exhibitId: String?) {
    exhibitId?.let {
        // Path of the exhibit's MP3 within the current bundle revision
        val mp3Path = "/$bundleHistoryId/${
            readerTocData.value?.revision ?: 0
        }/mp3/$exhibitId.mp3"
        val newValue = askDalnotixRepository.isPollyEnabled(
            repository.slug,
            mp3Path
        )
        // Null or missing data counts as disabled, so only an explicit true enables.
        _isPollyEnabledForExhibit.value = newValue.data == true
    }
}
