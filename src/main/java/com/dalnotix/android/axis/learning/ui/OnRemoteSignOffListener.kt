/*
 * Declares the callback a screen implements to open remote sign-off for one step of one course
 * assignment.
 */
package com.dalnotix.android.axis.learning.ui

import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep

interface OnRemoteSignOffListener {
    fun goToRemoteSignOffScreen(
        courseStep: CourseAssignmentStep,
        courseAssignment: CourseAssignment
    )
}
