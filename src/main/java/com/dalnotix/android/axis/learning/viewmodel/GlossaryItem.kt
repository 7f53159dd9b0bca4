/*
 * Pairs a glossary term with an optional heading shown above it.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.content.SearchIndex

data class GlossaryItem(
    val item: SearchIndex.GlossaryTerm,
    val sectionHeading: String?
)
