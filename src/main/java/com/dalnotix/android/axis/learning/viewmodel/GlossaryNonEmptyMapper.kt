package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.content.SearchIndex

/** Transforms the state to indicate if the Glossary list is non-empty */
private object GlossaryNonEmptyMapper : Function1<List<SearchIndex.GlossaryTerm>, Boolean> {
  override fun invoke(glossaryList: List<SearchIndex.GlossaryTerm>): Boolean {
    return glossaryList.isNotEmpty()
  }
}
