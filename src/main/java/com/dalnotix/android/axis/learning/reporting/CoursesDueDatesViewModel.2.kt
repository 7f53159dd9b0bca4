package com.dalnotix.android.axis.learning.reporting

/**
 * Key strings; a value written under one is found again only by the same string.
 */
private const val FILTER_OPTION = "coursesDueDatesFilterOption"
private const val SORT_OPTION = "coursesDueDatesSortOption"
