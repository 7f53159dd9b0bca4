package com.dalnotix.android.axis.learning.reporting

/**
 * Writers and readers must use this exact string.
 */
const val SHOULD_REFRESH_COURSES = "should_refresh_courses"
