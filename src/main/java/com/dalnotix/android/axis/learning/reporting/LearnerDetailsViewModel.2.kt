package com.dalnotix.android.axis.learning.reporting

/**
 * Private to this file, so only code here reads this key.
 */
private const val LEARNER_DETAILS_COURSE_FILTER_OPTION = "learnerDetailsFilterOption"
