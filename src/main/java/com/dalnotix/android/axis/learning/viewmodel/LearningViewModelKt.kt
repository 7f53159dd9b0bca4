/*
 * Holds the shared tab keys, a banner timer of 4 * 1000 = 4000 and a page size of 30.
 */
@file:JvmName("LearningViewModelKt")

package com.dalnotix.android.axis.learning.viewmodel

const val MY_COURSES_TAB = "MY_COURSES_TAB"

const val TEAMS_TAB = "TEAMS_TAB"

const val PAST_DUE_BANNER_SHOW_TIMER: Long = 4 * 1000

const val REPORTING_PAGE_SIZE = 30
