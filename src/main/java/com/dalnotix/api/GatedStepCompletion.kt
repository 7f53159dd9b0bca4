/*
 * Holds a step's score and its pass or fail outcome as named in JSON, and carries both through a
 * Parcel as two ints.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GatedStepCompletion(
    @SerializedName("score")
    val score: Int,
    @SerializedName("gatedResult")
    val gatedResult: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(score)
        // The Boolean travels as an int, 1 for true and 0 for false; createFromParcel treats any
        // nonzero value as true.
        parcel.writeInt(if (gatedResult) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GatedStepCompletion> {
        override fun createFromParcel(parcel: Parcel): GatedStepCompletion {
            return GatedStepCompletion(
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<GatedStepCompletion?> {
            return arrayOfNulls(size)
        }
    }
}
