package com.dalnotix.android.home

/**
 * Key string; every writer and reader of this flag must use this exact value.
 */
const val SHOULD_REFRESH_FEATURED_CONTENT_LIST = "should_refresh_fc_list"
