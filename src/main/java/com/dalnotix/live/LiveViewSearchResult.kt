/*
 * Wraps a search response, mapping its searchResults array onto the searchResult list.
 */
package com.dalnotix.live

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class LiveViewSearchResult(
    @SerializedName("searchResults")
    val searchResult: ArrayList<LiveviewSearchResultItem> = arrayListOf()
)
