/*
 * Wraps one language code string, read by Gson from the JSON key "value", and makes it Parcelable
 * so it can be passed between Android components.
 */
package com.dalnotix.s9object

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LanguageCode(
    @SerializedName("value") val value: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<LanguageCode> {
        override fun createFromParcel(parcel: Parcel): LanguageCode {
            // Reads back the single string that writeToParcel wrote; the non-null assertion throws
            // if the parcel holds null there.
            return LanguageCode(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LanguageCode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LanguageCode> = Creator()
    }

}
