/*
 * Gives a fragment its host activity's ViewModelStore, looked up per call, so ViewModels are
 * shared across that activity.
 */
package com.dalnotix.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(
  private val fragment: Fragment
) : () -> ViewModelStore {

  override fun invoke(): ViewModelStore =
    fragment.requireActivity().viewModelStore
}
