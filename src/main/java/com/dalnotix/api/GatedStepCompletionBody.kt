/*
 * Builds a body that reports a gated course step result for a user and an assigned course, turned
 * into JSON by Gson and also passable as a Parcelable. The four identifiers have no defaults,
 * while value, passingValue, maxValue and widgetId do, so a caller can give just the identifiers
 * and gatingType; the Parcel methods still write and read all eight fields in declaration order.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GatedStepCompletionBody(
    @SerializedName("userId")
    val userId: String,
    @SerializedName("publishedCourseStepId")
    val publishedCourseStepId: String,
    @SerializedName("assignedCourseId")
    val assignedCourseId: String,
    @SerializedName("gatingType")
    val gatingType: String,
    @SerializedName("value")
    val value: Int = 1,
    @SerializedName("passingValue")
    val passingValue: Int = 1,
    @SerializedName("maxValue")
    val maxValue: Int = 1,
    @SerializedName("widgetId")
    val widgetId: String = "null",
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(publishedCourseStepId)
        parcel.writeString(assignedCourseId)
        parcel.writeString(gatingType)
        parcel.writeInt(value)
        parcel.writeInt(passingValue)
        parcel.writeInt(maxValue)
        parcel.writeString(widgetId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GatedStepCompletionBody> {
        override fun createFromParcel(parcel: Parcel): GatedStepCompletionBody {
            return GatedStepCompletionBody(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GatedStepCompletionBody?> {
            return arrayOfNulls(size)
        }
    }
}
