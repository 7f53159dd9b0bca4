/*
 * Carries a learner's names, ids and two role flags between Android components as a Parcelable.
 * writeToParcel and the CREATOR's createFromParcel must handle the fields in the same order, with
 * the booleans stored as ints.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import android.os.Parcel
import android.os.Parcelable

data class LearnerReportData(
    val learnerName: String,
    val userName: String,
    val learnerId: String,
    val teamId: String,
    val isUserManager: Boolean,
    val currentUserIsAssignee: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(learnerName)
        parcel.writeString(userName)
        parcel.writeString(learnerId)
        parcel.writeString(teamId)
        // Booleans are written as 1 or 0, and createFromParcel reads any nonzero int back as true.
        parcel.writeInt(if (isUserManager) 1 else 0)
        parcel.writeInt(if (currentUserIsAssignee) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<LearnerReportData> {
        override fun createFromParcel(parcel: Parcel): LearnerReportData {
            // Reads the fields in exactly the order they were written. A null string in the parcel
            // throws at the !! instead of producing an empty field.
            return LearnerReportData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LearnerReportData?> {
            return arrayOfNulls(size)
        }
    }
}
