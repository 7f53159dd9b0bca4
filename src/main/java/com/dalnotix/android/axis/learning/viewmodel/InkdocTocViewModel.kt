package com.dalnotix.android.axis.learning.viewmodel

/**
 * Items per page for paged results; private, visible only here.
 */
private const val PAGED_RESULT_PAGE_SIZE = 20
