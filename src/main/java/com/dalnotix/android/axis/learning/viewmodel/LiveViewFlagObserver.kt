package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MediatorLiveData

/**
 * Sets the target to false while the flag is set, otherwise to the current live view data value
 * (false when there is none).
 */
private class LiveViewFlagObserver(
    private val target: MediatorLiveData<Boolean?>,
    private val model: InkdocTocViewModel
) : Function1<Boolean?, Unit> {
  override fun invoke(flag: Boolean?) {
    target.value =
        if (flag == true) {
          false
        } else {
          // A null flag counts as unset; a missing live view value or a null peeked value gives
          // false.
          model.liveViewData.value?.peekValue() as Boolean? ?: false
        }
  }
}
