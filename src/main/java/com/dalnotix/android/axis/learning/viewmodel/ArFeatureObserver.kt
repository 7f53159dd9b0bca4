package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MediatorLiveData

/**
 * Once the ready flag is true, pairs the current inkdoc view data with the exhibit image maps and
 * sets the pair on the target LiveData.
 */
private class ArFeatureObserver(
    private val target: MediatorLiveData<Pair<*, *>?>,
    private val model: InkdocTocViewModel
) : Function1<Boolean, Unit> {
  override fun invoke(ready: Boolean) {
    // A false flag leaves the target untouched, so its previous pair remains. Either half of a new
    // pair may be null.
    if (ready) {
      target.value =
          Pair(
              model.inkdocViewData.value,
              model.exhibitImageMapsLiveData.value)
    }
  }
}
