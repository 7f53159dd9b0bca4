/*
 * Carries an authored course id, title and cover color across Android Parcel boundaries, writing
 * and reading the three strings in one fixed order.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Parcel
import android.os.Parcelable

data class
AssignedAuthoredCourse(val authoredCourseId: String, val title: String, val coverColor: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(writer: Parcel, flags: Int) {
        writer.writeString(authoredCourseId)
        writer.writeString(title)
        writer.writeString(coverColor)
    }

    companion object CREATOR : Parcelable.Creator<AssignedAuthoredCourse> {
        override fun createFromParcel(reader: Parcel): AssignedAuthoredCourse {
            // The reads must follow the write order, and a null string in the parcel makes !!
            // throw.
            return AssignedAuthoredCourse(reader.readString()!!, reader.readString()!!, reader.readString()!!)
        }

        override fun newArray(size: Int): Array<AssignedAuthoredCourse?> {
            return arrayOfNulls(size)
        }
    }
}
