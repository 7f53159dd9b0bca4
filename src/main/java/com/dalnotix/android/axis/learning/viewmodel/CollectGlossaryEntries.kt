/*
 * Streams the glossary data source's entries for the query into the given collector.
 */
package com.dalnotix.android.axis.learning.viewmodel

import ij.FlowCollector
import ij.emitAll

internal suspend fun InkdocTocViewModel.collectGlossaryEntries(collector: FlowCollector<Any?>, query: String) {
    collector.emitAll(liveViewGlossaryDataSource.glossaryEntries(query))
}
