/*
 * Holds an operation string plus show and hide string lists, both defaulting empty.
 */
package com.dalnotix.android.forms.api

data class Condition(
    val operation: String,
    val show: List<String> = emptyList(),
    val hide: List<String> = emptyList()
)
