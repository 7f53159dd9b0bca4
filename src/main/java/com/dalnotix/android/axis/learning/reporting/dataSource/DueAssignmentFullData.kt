/*
 * Carries one due assignment together with how the viewer relates to it, so it can be passed
 * between Android components as a Parcelable. The fields are whether the viewer is the assignee,
 * whether the viewer is a manager, and three display names. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, or values are read
 * into the wrong fields.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.AssignedDueCoursesRequest

data class DueAssignmentFullData(
    val currentUserIsAssignee: Boolean,
    val isUserManager: Boolean,
    val learnerName: String,
    val userName: String,
    val courseName: String,
    val assignmentData: AssignedDueCoursesRequest
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are written as 1 or 0. Reading treats any non-zero int as true.
        out.writeInt(if (currentUserIsAssignee) 1 else 0)
        out.writeInt(if (isUserManager) 1 else 0)
        out.writeString(learnerName)
        out.writeString(userName)
        out.writeString(courseName)
        // The nested request is written as a Parcelable, so its type must implement Parcelable. It
        // is read back using this class's class loader.
        out.writeParcelable(assignmentData, flags)
    }

    companion object CREATOR : Parcelable.Creator<DueAssignmentFullData> {
        override fun createFromParcel(parcel: Parcel): DueAssignmentFullData {
            // Fields are read in the order they were written. A null string or a missing nested
            // request throws at the !! assertion.
            return DueAssignmentFullData(
                currentUserIsAssignee = parcel.readInt() != 0,
                isUserManager = parcel.readInt() != 0,
                learnerName = parcel.readString()!!,
                userName = parcel.readString()!!,
                courseName = parcel.readString()!!,
                assignmentData = parcel.readParcelable(
                    DueAssignmentFullData::class.java.classLoader
                )!!
            )
        }

        override fun newArray(size: Int): Array<DueAssignmentFullData?> {
            return arrayOfNulls(size)
        }
    }
}
