package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.dalnotix.android.LiveWebViewSettings

/**
 * Creates LiveWebViewSettings instance whenever a note selection source fires & sets the new
 * instance on the LiveData
 */
private class NoteSelectionObserver(
    private val target: MediatorLiveData<LiveWebViewSettings?>,
    private val model: InkdocTocViewModel
) : Function1<String?, Unit> {
  override fun invoke(note: String?) {
    // Only the note comes from the event. Exhibit and keyword are read from the model when it
    // fires, so every object carries the latest of each.
    target.value =
        LiveWebViewSettings(
            slug = model.slug,
            bundleHistoryId = model.bundleHistoryId,
            selectedExhibit = model._selectedExhibit.value,
            selectedNote = note,
            searchKeyword = model._searchKeyword.value
        )
  }
}
