package com.dalnotix.android.axis.learning

/**
 * Shared key; the writer and the reader must use this exact string.
 */
const val SHOULD_REFRESH_LIST = "should_refresh_list"
