/*
 * Returns the host activity's ViewModelStore on each call, so ViewModels kept there are shared
 * with that activity.
 */
package com.dalnotix.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FragmentViewModelStore(
  private val fragment: Fragment
) : () -> ViewModelStore {

  override fun invoke(): ViewModelStore =
    fragment.requireActivity().viewModelStore
}
