/*
 * Stateless singleton that can be passed wherever a () -> ViewModelProvider.Factory producer is
 * expected, needing no fragment or activity.
 */
package com.dalnotix.android

import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel

object TocViewModelFactory : () -> ViewModelProvider.Factory {

  /**
   * Delegates to InkdocTocViewModel.Factory on every call.
   */
  override fun invoke(): ViewModelProvider.Factory = InkdocTocViewModel.Factory
}
