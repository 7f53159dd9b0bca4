/*
 * Pairs home inkdocs with an optional update time; both default when absent.
 */
package com.dalnotix.android.home.firestoreDatabase

data class LastReadInkdocs(val updatedAt: Double? = null, val inkdocs : List<HomeInkdoc> = emptyList())
