package com.dalnotix.android.axis.learning.repository

/**
 * Top-level constants, so the same strings are visible to every file in this package.
 */
const val LEARNER_FEEDBACK_KEY = "learnerFeedback"
const val MANAGER_FEEDBACK_KEY = "managerFeedback"
const val MEDIA_FILE_NAME = "media"
