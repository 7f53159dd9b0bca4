package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.dalnotix.android.LiveWebViewSettings

/**
 * Creates LiveWebViewSettings instance whenever an exhibit selection source fires & sets the new
 * instance on the LiveData
 */
private class ExhibitSelectionObserver(
    private val target: MediatorLiveData<LiveWebViewSettings?>,
    private val model: InkdocTocViewModel
) : Function1<String?, Unit> {
  override fun invoke(exhibit: String?) {
    // Only the exhibit comes from the event. Note and keyword are read from the model when it
    // fires, so every object carries the latest of each.
    target.value =
        LiveWebViewSettings(
            slug = model.slug,
            bundleHistoryId = model.bundleHistoryId,
            selectedExhibit = exhibit,
            selectedNote = model._selectedNote.value,
            searchKeyword = model._searchKeyword.value
        )
  }
}
