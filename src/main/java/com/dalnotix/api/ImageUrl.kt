/*
 * Carries up to three image addresses, one per device class, read from JSON by Gson and passed
 * between Android components as a Parcelable; any of them may be null.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ImageUrl(
        @SerializedName("desktop") val desktop: String?,
        @SerializedName("tablet") val tablet: String?,
        @SerializedName("phone") val phone: String?
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(desktop)
    dest.writeString(tablet)
    dest.writeString(phone)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ImageUrl> {
      // Reads back in the same desktop, tablet, phone order that writeToParcel used; readString
      // returns null wherever a null was written.
      override fun createFromParcel(parcel: Parcel) = ImageUrl(
              parcel.readString(),
              parcel.readString(),
              parcel.readString()
      )

      override fun newArray(size: Int): Array<ImageUrl?> = arrayOfNulls(size)
    }
  }
}
