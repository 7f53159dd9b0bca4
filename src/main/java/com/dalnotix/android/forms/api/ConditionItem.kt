package com.dalnotix.android.forms.api

import fd.a_2
import yc.d_2

data class ConditionItem(
    val action: String,
    val id: String,
    val terms: String,
    val type: String
) {
    /**
     * No backing field, so every read reruns d_2 on action; empty action skips it.
     */
    val actionItem: List<ActionItem>
        get() = if (action.isEmpty()) {
            emptyList()
        } else {
            d_2().m(action, object : a_2<List<ActionItem>>() {}.type) as List<ActionItem>
        }
    /**
     * Same for terms: empty gives an empty list.
     */
    val termsItem: List<TermItem>
        get() = if (terms.isEmpty()) {
            emptyList()
        } else {
            d_2().m(terms, object : a_2<List<TermItem>>() {}.type) as List<TermItem>
        }
}
