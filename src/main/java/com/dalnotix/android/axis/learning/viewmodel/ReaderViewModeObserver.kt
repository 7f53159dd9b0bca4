package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.dalnotix.android.ReaderViewMode
import com.dalnotix.android.axis.getViewType

/**
 * Sets the reader view mode: reader view only while the flag is set or live view is disabled,
 * live view for the single reader view case, otherwise the mode matching the toggle's state.
 */
private class ReaderViewModeObserver(
    private val target: MediatorLiveData<ReaderViewMode?>,
    private val model: InkdocTocViewModel
) : Function1<Boolean?, Unit> {
  override fun invoke(flag: Boolean?) {
    // Branch order sets precedence: the flag beats the single reader view case, which beats a
    // disabled live view. A null live view setting is not treated as disabled.
    target.value =
        when {
          flag == true -> ReaderViewMode.READER_VIEW_ONLY
          model.showSingleReaderView -> ReaderViewMode.LIVE_VIEW
          model._liveViewEnabled.value == false -> ReaderViewMode.READER_VIEW_ONLY
          else -> model.toggleSelectedState.value?.getViewType()
        }
  }
}
