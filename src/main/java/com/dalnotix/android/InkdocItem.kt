/*
 * Holds an Inkdoc's display title together with its deep link string.
 */
package com.dalnotix.android

data class InkdocItem(
    val title: String,
    val deepLink: String,
)
