/*
 * Groups three org feature flags into one value that is compared field by field.
 */
package com.dalnotix.android.axis.learning.viewmodel

data class MyCoursesQueryState(
        val remoteSignOffEnabled: Boolean,
        val dueDateEnabled: Boolean,
        val coachingAndFeedbackEnabled: Boolean
)
