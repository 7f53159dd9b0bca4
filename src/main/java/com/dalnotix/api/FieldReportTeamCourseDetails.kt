/*
 * Carries one course's assignment and completion totals for a team report, filled by Gson from the
 * JSON keys named in the SerializedName annotations and passed between Android components as a
 * Parcelable. A parcel holds values without keys, so writeToParcel and createFromParcel must
 * handle the eight fields in the same order and types, or every later field is read from the wrong
 * position.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FieldReportTeamCourseDetails(
    @SerializedName("authoredCourseId")
    val authoredCourseId: String,
    @SerializedName("courseName")
    val courseName: String,
    @SerializedName("completionPercentage")
    val completionPercentage: Float,
    @SerializedName("totalAssigned")
    val totalAssigned: Int,
    @SerializedName("totalCompleted")
    val totalCompleted: Int,
    @SerializedName("coverColor")
    val coverColor: String? = null,
    @SerializedName("pastDueCount")
    val pastDueCount: Int,
    @SerializedName("dueSoonCount")
    val dueSoonCount: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authoredCourseId)
        parcel.writeString(courseName)
        parcel.writeFloat(completionPercentage)
        parcel.writeInt(totalAssigned)
        parcel.writeInt(totalCompleted)
        parcel.writeString(coverColor)
        parcel.writeInt(pastDueCount)
        parcel.writeInt(dueSoonCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FieldReportTeamCourseDetails> {
        override fun createFromParcel(parcel: Parcel): FieldReportTeamCourseDetails {
            // The first two reads use !!, so a parcel holding null there throws; the sixth read
            // may return null and becomes coverColor, the only nullable field.
            return FieldReportTeamCourseDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FieldReportTeamCourseDetails?> {
            return arrayOfNulls(size)
        }
    }
}
