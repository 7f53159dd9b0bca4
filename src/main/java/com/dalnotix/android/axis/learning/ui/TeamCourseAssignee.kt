/*
 * Holds one assignee's user, optional assigner and course assignment so they can be passed through
 * a Parcel. It sorts assignees by progress: a completed assignment has a completion timestamp, an
 * in-progress one has at least one completed step, and a not-started one has neither. The three
 * objects are written and read as parcelables in declaration order, each read using this class's
 * class loader.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.CourseAssignment
import com.dalnotix.s9object.User

data class TeamCourseAssignee(
    val userDetails: User,
    val assignerDetails: User?,
    val courseAssignment: CourseAssignment,
) : Parcelable, Comparable<TeamCourseAssignee> {
    // In-progress assignments first, then not started ones, completed ones last.
    override fun compareTo(other: TeamCourseAssignee): Int {
        // The branches are tried top to bottom, and later branches rely on the earlier ones having
        // failed.
        return when {
            // Checked first, so a completed assignment returns 1 unless the other side is completed too.
            this.courseAssignment.assigneeCompletionTimestamp != null ->
                if (other.courseAssignment.assigneeCompletionTimestamp != null) 0 else 1

            // Both sides in progress count as equal.
            this.courseAssignment.steps.count { it.assigneeCompletionTimestamp != null } != 0 &&
                other.courseAssignment.assigneeCompletionTimestamp == null &&
                other.courseAssignment.steps.count { it.assigneeCompletionTimestamp != null } != 0 -> 0

            // Here this is not completed. This in progress against a not-started other, or any
            // non-completed this against a completed other, returns -1.
            this.courseAssignment.steps.count { it.assigneeCompletionTimestamp != null } != 0 ||
                other.courseAssignment.assigneeCompletionTimestamp != null -> -1

            // Both are not started and count as equal; a not-started this against an in-progress
            // other falls through to else and returns 1.
            other.courseAssignment.steps.count { it.assigneeCompletionTimestamp != null } == 0 -> 0

            else -> 1
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeParcelable(userDetails, flags)
            // assignerDetails may be null; readParcelable then returns null, so its read below has
            // no !!.
            writeParcelable(assignerDetails, flags)
            writeParcelable(courseAssignment, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<TeamCourseAssignee> {
        override fun createFromParcel(parcel: Parcel): TeamCourseAssignee = with(parcel) {
            TeamCourseAssignee(
                userDetails = parcel.readParcelable(TeamCourseAssignee::class.java.classLoader)!!,
                assignerDetails = parcel.readParcelable(TeamCourseAssignee::class.java.classLoader),
                courseAssignment = parcel.readParcelable(TeamCourseAssignee::class.java.classLoader)!!,
            )
        }

        override fun newArray(size: Int): Array<TeamCourseAssignee?> {
            return arrayOfNulls(size)
        }
    }
}
