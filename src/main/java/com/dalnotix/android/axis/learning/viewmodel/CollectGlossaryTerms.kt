/*
 * Streams the glossary data source's terms that match the given term into the collector.
 */
package com.dalnotix.android.axis.learning.viewmodel

import ij.FlowCollector
import ij.emitAll

internal suspend fun InkdocTocViewModel.collectGlossaryTerms(collector: FlowCollector<Any?>, term: String) {
    collector.emitAll(liveViewGlossaryDataSource.glossaryTerms(term))
}
