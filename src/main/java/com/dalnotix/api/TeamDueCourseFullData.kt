/*
 * Wraps a TeamDueCourseItem together with learner and user names and two permission flags so that
 * all of them travel in one Parcel. The nested item is written inline, after the flags.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

data class TeamDueCourseFullData(
        val learnerName: String,
        val userName: String,
        val isUserManager: Boolean,
        val currentUserIsAssignee: Boolean,
        val teamCourseData: TeamDueCourseItem
) : Parcelable {
    class Creator : Parcelable.Creator<TeamDueCourseFullData> {
        override fun createFromParcel(parcel: Parcel): TeamDueCourseFullData {
            // The booleans are read as ints, where nonzero means true. The nested item is then
            // read straight from the same parcel, so it must stay last here and in writeToParcel.
            return TeamDueCourseFullData(
                    learnerName = parcel.readString()!!,
                    userName = parcel.readString()!!,
                    isUserManager = parcel.readInt() != 0,
                    currentUserIsAssignee = parcel.readInt() != 0,
                    teamCourseData = TeamDueCourseItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TeamDueCourseFullData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamDueCourseFullData> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(learnerName)
        parcel.writeString(userName)
        parcel.writeInt(if (isUserManager) 1 else 0)
        parcel.writeInt(if (currentUserIsAssignee) 1 else 0)
        // The item writes itself inline with no class name recorded, which is why createFromParcel
        // reads it back through TeamDueCourseItem.CREATOR.
        teamCourseData.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
