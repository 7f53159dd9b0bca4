/*
 * Streams live search suggestions for the query into the collector, 20 per page. The query must
 * not be null.
 */
package com.dalnotix.android.axis.learning.viewmodel

import ij.FlowCollector
import ij.emitAll

internal suspend fun InkdocTocViewModel.collectLiveSearchSuggestions(collector: FlowCollector<Any?>, query: String?) {
    collector.emitAll(repository.liveSearchSuggestion(
        query!!,
        getShortName(bundleHistoryId),
        // results per page
        20
    ))
}
