/*
 * Callbacks for a view-all screen: set the featured-content sort option, open the sort settings,
 * and report the refresh and sort-menu states.
 */
package com.dalnotix.android.home

import com.dalnotix.android.axis.learning.FeaturedContentSortOption

interface ViewAllInterface {
    fun setFeaturedContentSortOption(option: FeaturedContentSortOption)
    fun showFeaturedContentSortSettings()

    fun setViewAllRefreshState(state: Boolean)
    /**
     * expanded is true when the sort menu is open.
     */
    fun sortMenuStateUpdate(expanded: Boolean)
}
