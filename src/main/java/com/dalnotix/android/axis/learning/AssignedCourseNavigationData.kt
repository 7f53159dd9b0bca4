/*
 * Carries the team and course fields needed to open an assigned course and passes them between
 * Android components as a Parcelable. writeToParcel and Creator.createFromParcel must keep the
 * same field order.
 */
package com.dalnotix.android.axis.learning

import android.os.Parcel
import android.os.Parcelable

/**
 * Data structure with the information needed to navigate to a course assigned to a team.
 */
data class AssignedCourseNavigationData(
        val teamId: String = "",
        val teamName: String = "",
        val authoredCourseId: String,
        val authoredCourseName: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // The order teamId, teamName, authoredCourseId, authoredCourseName must match the
            // positional constructor arguments read in createFromParcel.
            writeString(teamId)
            writeString(teamName)
            writeString(authoredCourseId)
            writeString(authoredCourseName)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AssignedCourseNavigationData> {

        /**
         * Each field was written as a non-null String, so the !! reads hold for any parcel
         * produced by writeToParcel.
         */
        override fun createFromParcel(`in`: Parcel): AssignedCourseNavigationData {
            return AssignedCourseNavigationData(
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AssignedCourseNavigationData?> =
                arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AssignedCourseNavigationData> = Creator()
    }
}
