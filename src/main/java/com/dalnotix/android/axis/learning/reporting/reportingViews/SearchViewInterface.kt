/*
 * Lets a view receive a search query string from its caller.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

interface SearchViewInterface {
   fun setSearchQuery(query: String)
}
