/*
 * Holds the fields of a gated step completion as they arrive in JSON, mapped by Gson through the
 * SerializedName keys, and lets the object be passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must agree on field order: five strings, then three
 * ints.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GatedStepCompletionCreateResult(
    @SerializedName("gatedStepCompletionId") val gatedStepCompletionId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("publishedCourseStepId") val publishedCourseStepId: String,
    @SerializedName("assignedCourseId") val assignedCourseId: String,
    @SerializedName("gatingType") val gatingType: String,
    @SerializedName("value") val value: Int,
    @SerializedName("passingValue") val passingValue: Int,
    @SerializedName("maxValue") val maxValue: Int
) : Parcelable {
  override fun describeContents(): Int = 0
  /**
   * Writes the fields by position only, since the parcel keeps no names. Any reordering or added
   * field here needs the same change in createFromParcel.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(gatedStepCompletionId)
    parcel.writeString(userId)
    parcel.writeString(publishedCourseStepId)
    parcel.writeString(assignedCourseId)
    parcel.writeString(gatingType)
    parcel.writeInt(value)
    parcel.writeInt(passingValue)
    parcel.writeInt(maxValue)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<GatedStepCompletionCreateResult> = object : Parcelable.Creator<GatedStepCompletionCreateResult> {
      // Each !! throws NullPointerException if that slot held null, so all five strings must have
      // been written non-null.
      override fun createFromParcel(parcel: Parcel) =
          GatedStepCompletionCreateResult(
              parcel.readString()!!,
              parcel.readString()!!,
              parcel.readString()!!,
              parcel.readString()!!,
              parcel.readString()!!,
              parcel.readInt(),
              parcel.readInt(),
              parcel.readInt()
          )

      override fun newArray(size: Int): Array<GatedStepCompletionCreateResult?> = arrayOfNulls(size)
    }
  }
}
