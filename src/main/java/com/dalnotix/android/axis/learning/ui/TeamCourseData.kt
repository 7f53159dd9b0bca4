/*
 * Carries five string fields describing a team course through a Parcel, writing them in
 * declaration order and reading them back in the same order.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable

data class TeamCourseData(
    val teamId: String,
    val authoredCourseId: String,
    val publishedCourseId: String,
    val state: String,
    val courseTitle: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(teamId)
            writeString(authoredCourseId)
            writeString(publishedCourseId)
            writeString(state)
            writeString(courseTitle)
        }
    }

    companion object CREATOR : Parcelable.Creator<TeamCourseData> {
        override fun createFromParcel(parcel: Parcel): TeamCourseData {
            return with(parcel) {
                // Every field is non-null, so any !! here throws only if the parcel was not
                // written by writeToParcel.
                TeamCourseData(
                    teamId = readString()!!,
                    authoredCourseId = readString()!!,
                    publishedCourseId = readString()!!,
                    state = readString()!!,
                    courseTitle = readString()!!,
                )
            }
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
         * requires.
         */
        override fun newArray(size: Int): Array<TeamCourseData?> {
            return arrayOfNulls(size)
        }
    }
}
