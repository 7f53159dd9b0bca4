/*
 * Keeps a condition's action and terms as raw JSON strings and turns them into typed lists with
 * Gson on each read.
 */
package com.dalnotix.android.forms.api

import com.google.gson.reflect.TypeToken
import com.google.gson.Gson

data class ConditionItem(
    val action: String,
    val id: String,
    val terms: String,
    val type: String
) {
    /**
     * No backing field, so every read reruns Gson().fromJson on action; empty action skips it.
     */
    val actionItem: List<ActionItem>
        get() = if (action.isEmpty()) {
            emptyList()
        } else {
            // The anonymous TypeToken subclass keeps the generic List<ActionItem> type, so Gson
            // builds ActionItem elements instead of untyped maps.
            Gson().fromJson(action, object : TypeToken<List<ActionItem>>() {}.type) as List<ActionItem>
        }
    /**
     * Works the same as actionItem: an empty terms string gives an empty list and skips Gson.
     */
    val termsItem: List<TermItem>
        get() = if (terms.isEmpty()) {
            emptyList()
        } else {
            Gson().fromJson(terms, object : TypeToken<List<TermItem>>() {}.type) as List<TermItem>
        }
}
