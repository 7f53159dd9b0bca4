/*
 * Sets the view model's refreshing flag first, then asks the fragment to reload home data.
 */
package com.dalnotix.android.home

internal class RefreshHomeAction(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        this.fragment.homeViewModel.isRefreshing.value = true
        this.fragment.fetchHomeScreenData()
    }
}
