package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData

/**
 * ViewModelProvider factory to create the [ReportingViewModel] by passing the dependencies via the
 * constructor
 *
 * @param owner [SavedStateRegistryOwner] in order to get [ReportingViewModel] from
 * [ViewModelProvider]
 * @param teamId the team id passed to the [ReportingViewModel]
 * @param orgFeaturesLiveData to decide the behavior based on the org features
 * @param reportingRepository repository passed to the [ReportingViewModel]
 * @param defaultArgs default values for the [SavedStateHandle] of the [ReportingViewModel]
 */
class ReportingViewModelProviderFactory(
  owner: SavedStateRegistryOwner,
  private val teamId: String,
  private val orgFeaturesLiveData: OrgFeaturesLiveData,
  private val reportingRepository: ReportingRepository,
  defaultArgs: Bundle,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

  /**
   * The key and modelClass are ignored, so a ReportingViewModel is always built. The cast to T is
   * unchecked, so requesting any other ViewModel type fails where the result is used. The handle
   * is seeded from defaultArgs.
   */
  override fun <T : ViewModel> create(
    key: String,
    modelClass: Class<T>,
    handle: SavedStateHandle,
  ): T =
    ReportingViewModel(reportingRepository, handle, teamId, orgFeaturesLiveData) as T
}
