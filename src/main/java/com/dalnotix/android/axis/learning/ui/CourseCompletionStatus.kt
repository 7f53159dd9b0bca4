/*
 * Four status subclasses of a sealed type; equals and hashCode defer to Any, so equality is by
 * identity and two separate NotStarted() instances differ.
 */
package com.dalnotix.android.axis.learning.ui

/**
 * Completion status of a course.
 */
sealed class CourseCompletionStatus {
    class NotStarted: CourseCompletionStatus()
    class PendingApproval: CourseCompletionStatus()
    class InProgress: CourseCompletionStatus()
    class Complete: CourseCompletionStatus()

    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
