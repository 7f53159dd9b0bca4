package com.dalnotix.android.axis.learning.reporting

/**
 * Shared key; every sender and reader must use this exact string.
 */
const val SHOULD_REFRESH_MEMBERS = "should_refresh_members"
