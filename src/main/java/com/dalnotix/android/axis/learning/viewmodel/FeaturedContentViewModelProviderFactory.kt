/*
 * Supplies a FeaturedContentViewModel built from the navigation data, repository and optional org
 * features given to the factory. modelClass is never consulted, so every request yields that view
 * model, cast unchecked to T.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.api.FeaturedContentNavData

internal class FeaturedContentViewModelProviderFactory(
    private val content: FeaturedContentNavData,
    private val repository: AlertsRepository,
    private val orgFeaturesLiveData: OrgFeaturesLiveData? = null
) : ViewModelProvider.Factory {

    /** Creates a FeaturedContentViewModel for the given content */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FeaturedContentViewModel(content, repository, orgFeaturesLiveData) as T
}
