/*
 * Immutable snapshot of the collection selection, an optional titles cursor and footer message
 * data.
 */
package com.dalnotix.android.library

import app.library.FooterMessageModel
import graph.GraphCursor

data class LibraryState(
  val collectionsState: CollectionSelection,
  val titles: GraphCursor?,
  val footerData: FooterMessageModel
)
