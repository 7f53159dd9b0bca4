package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.dalnotix.android.utils.OneShotValue

/**
 * Keeps the target false while an AR inkdoc is shown, otherwise takes the flag's current value.
 */
private class ArInkdocFlagObserver(
    private val target: MediatorLiveData<Boolean?>,
    private val model: InkdocTocViewModel
) : Function1<OneShotValue<Boolean>, Unit> {
  override fun invoke(flag: OneShotValue<Boolean>) {
    // An AR inkdoc overrides the flag: the target stays false even when the flag holds true.
    target.value = if (model._arInkdoc.value == true) false else flag.peekValue()
  }
}
