/*
 * Bundles a team's assigned authored course with its assignees, published course id, optional
 * version and course assignments so it can be passed through a Parcel and sorted. writeToParcel
 * and createFromParcel must handle the fields in the same order: teamId, the inline course, the
 * assignee count and items, publishedCourseId, the version flag and value, then the assignment
 * count and items. compareTo orders only by publishedCourseId.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment

data class TeamCourse(
    val teamId: String?,
    val assignedAuthoredCourse: AssignedAuthoredCourse,
    val assignees: List<AuthoredTeamCourseAssignee>,
    val publishedCourseId: String,
    val version: Int?,
    val courseAssignments: List<CourseAssignment>,
) : Parcelable, Comparable<TeamCourse> {
    /**
     * Compares publishedCourseId strings lexically, so two courses with the same id compare as 0
     * even when their other fields differ.
     */
    override fun compareTo(other: TeamCourse): Int {
        return publishedCourseId.compareTo(other.publishedCourseId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(teamId)
            // The course writes its own fields inline with no class header, so the reader must
            // call AssignedAuthoredCourse.CREATOR directly, not readParcelable.
            assignedAuthoredCourse.writeToParcel(parcel, flags)
            // The count comes before the items so the reader knows how many readParcelable calls
            // to make.
            writeInt(assignees.size)
            assignees.forEach { writeParcelable(it, flags) }
            writeString(publishedCourseId)
            // Presence flag, followed by the value when present.
            if (version == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(version)
            }
            writeInt(courseAssignments.size)
            courseAssignments.forEach { writeParcelable(it, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<TeamCourse> {
        /**
         * Reads each value in the order writeToParcel wrote it; moving one read shifts every read
         * after it.
         */
        override fun createFromParcel(parcel: Parcel): TeamCourse = with(parcel) {
            val teamId = readString()
            val assignedAuthoredCourse = AssignedAuthoredCourse.CREATOR.createFromParcel(parcel)
            val numAssignees = readInt()
            val assignees = buildList<AuthoredTeamCourseAssignee> {
                repeat(numAssignees) { add(readParcelable(TeamCourse::class.java.classLoader)!!) }
            }
            // Throws NullPointerException if the parcel held a null here; writeToParcel never
            // writes one, because the field is non-null.
            val publishedCourseId = readString()!!
            // Ints 1 then 3 give version 3; a single 0 gives null and reads no value.
            val version = if (readInt() == 0) null else readInt()
            val numCourseAssignments = readInt()
            val courseAssignments = buildList<CourseAssignment> {
                repeat(numCourseAssignments) { add(readParcelable(TeamCourse::class.java.classLoader)!!) }
            }

            TeamCourse(teamId, assignedAuthoredCourse, assignees, publishedCourseId, version, courseAssignments)
        }

        override fun newArray(size: Int): Array<TeamCourse?> {
            return arrayOfNulls(size)
        }
    }

}
