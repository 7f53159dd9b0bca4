package com.dalnotix.android.home

private const val TAG = "HomeViewModel"
private const val INKDOC_LIMIT = 5
/**
 * A Double, so dividing by it keeps the fractional part.
 */
private const val DATE_CALCULATOR = 1000.0
