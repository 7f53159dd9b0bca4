/*
 * Builds any requested view model by reflection through a public constructor taking one
 * SiteRepository. A class without such a constructor makes getConstructor throw
 * NoSuchMethodException.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.login.repository.SiteRepository

class OrganizationViewModelProviderFactory(
    val siteRepository: SiteRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(SiteRepository::class.java).newInstance(siteRepository)
    }
}
