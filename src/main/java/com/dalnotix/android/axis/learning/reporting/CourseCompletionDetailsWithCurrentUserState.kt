/*
 * Pairs course completion details with whether the current user is the assignee and whether they
 * are a manager; @Parcelize makes it parcelable.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Parcelable
import com.dalnotix.api.CourseCompletionDetails
import kotlinx.parcelize.Parcelize

@Parcelize
data class CourseCompletionDetailsWithCurrentUserState(
    val currentUserIsAssignee: Boolean,
    val isUserManager: Boolean,
    val courseCompletionDetails: CourseCompletionDetails
) : Parcelable
