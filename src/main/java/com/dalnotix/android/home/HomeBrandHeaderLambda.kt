/*
 * A composable lambda that draws the brand app bar using the brand held by the fragment's home
 * view model.
 */
package com.dalnotix.android.home

import androidx.compose.runtime.Composable
import com.dalnotix.android.utils.DisplayBrandAppBar

internal class HomeBrandHeaderLambda(private val fragment: HomeFragment) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        DisplayBrandAppBar(brand = fragment.homeViewModel.brand)
    }
}
