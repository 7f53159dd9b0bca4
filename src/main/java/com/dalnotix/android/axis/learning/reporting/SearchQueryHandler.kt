package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface

/**
 * Provides an empty implementation of setSearchQuery for the search view.
 */
class SearchQueryHandler internal constructor() : SearchViewInterface {
    /**
     * Every query is discarded. Nothing is stored or filtered.
     */
    override fun setSearchQuery(query: String) {
        // No-op implementation
    }
}
