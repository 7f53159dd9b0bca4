/*
 * Holds a section's href with an optional title and exhibit id, compared by value.
 */
package com.dalnotix.android

data class Section(
    val href: String,
    val title: String?,
    val exhibitId: String?,
)
