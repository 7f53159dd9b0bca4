package com.dalnotix.live

import java.util.ArrayList

import com.google.gson.annotations.SerializedName as c_2

/**
 * The property is searchResult, but its annotation reads "searchResults". It defaults to an empty
 * mutable list.
 */
data class LiveViewSearchResult(
    @c_2("searchResults")
    val searchResult: ArrayList<LiveviewSearchResultItem> = arrayListOf()
)
