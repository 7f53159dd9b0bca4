package com.dalnotix.android

/** A title of the library cursor and its row there, for ordering titles by the locale's collator. */
data class TitleIndex(val index: Int, val title: String)
