/*
 * Carries one team's member count and course completion totals for a report, read from JSON by
 * Gson through the SerializedName keys and sent between Android components as a Parcelable.
 * writeToParcel writes the fields in declaration order and createFromParcel reads them back in
 * that same order, so adding or reordering a field means changing both methods together.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FieldReportTeamDetails(
    @SerializedName("teamId")
    val teamId: String,
    @SerializedName("teamName")
    val teamName: String,
    @SerializedName("memberCount")
    val memberCount: Int,
    @SerializedName("completionPercentage")
    val completionPercentage: Float,
    @SerializedName("totalAssigned")
    val totalAssigned: Int,
    @SerializedName("totalCompleted")
    val totalCompleted: Int,
    @SerializedName("pastDueCount")
    val pastDueCount: Int,
    @SerializedName("dueSoonCount")
    val dueSoonCount: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(teamId)
        parcel.writeString(teamName)
        parcel.writeInt(memberCount)
        parcel.writeFloat(completionPercentage)
        parcel.writeInt(totalAssigned)
        parcel.writeInt(totalCompleted)
        parcel.writeInt(pastDueCount)
        parcel.writeInt(dueSoonCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FieldReportTeamDetails> {
        override fun createFromParcel(parcel: Parcel): FieldReportTeamDetails {
            // Both names use !! and throw if the parcel held null for them; the remaining reads
            // follow the Int, Float, then four Int order that writeToParcel uses.
            return FieldReportTeamDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FieldReportTeamDetails?> {
            return arrayOfNulls(size)
        }
    }
}
