package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MediatorLiveData

/**
 * Copies the exhibit image maps stored in the InkdocTocViewModel into the target LiveData once the
 * ready flag is true.
 */
private class ExhibitImageMapsObserver(
    private val target: MediatorLiveData<Map<String, Map<String, String>>?>,
    private val model: InkdocTocViewModel
) : Function1<Boolean, Unit> {
  override fun invoke(ready: Boolean) {
    // A false flag is ignored, so the target keeps the value it last held.
    if (ready) {
      target.value = model.exhibitImageMapsLiveData.value
    }
  }
}
