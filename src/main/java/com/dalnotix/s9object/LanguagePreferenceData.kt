/*
 * Carries one language preference record, mapped from JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel and Creator must keep the same field order, or values
 * land in the wrong properties.
 */
package com.dalnotix.s9object

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LanguagePreferenceData(
    @SerializedName("value") val value: String,
    @SerializedName("s9id") val s9id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("purpose") val purpose: String? = null,
    @SerializedName("key") val key: String
) : Parcelable {

    /**
     * Writes the five strings in constructor order; purpose may be null here and is written as
     * such.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeString(s9id)
        parcel.writeString(userId)
        parcel.writeString(purpose)
        parcel.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<LanguagePreferenceData> {
        override fun createFromParcel(parcel: Parcel): LanguagePreferenceData {
            // Reads in the order written: value, s9id, userId, purpose, key. Only purpose may come
            // back null, and each other read is asserted non-null.
            return LanguagePreferenceData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LanguagePreferenceData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LanguagePreferenceData> = Creator()
    }
}
