/*
 * Maps each featured content kind to the type string that content carries.
 */
package com.dalnotix.android.home

enum class FeaturedContentType(val type: String) {
    INKDOC("inkdoc"),
    MESSAGE("message"),
    EXTERNAL_URL("externalUrl"),
}
