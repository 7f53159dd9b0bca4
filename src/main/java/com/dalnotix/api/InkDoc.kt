/*
 * Describes a document reference with an optional url and its expiry timestamp. Gson parses it
 * from JSON, and it is written to and read from a parcel field by field in one fixed order.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InkDoc(
        @SerializedName("bundleHistoryId") val bundleHistoryId: String,
        @SerializedName("exhibitId") val exhibitId: String?,
        @SerializedName("url") val url: String?  = null,
        @SerializedName("urlExpiryTimestamp") val urlExpiryTimestamp: Long? = null
      ) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(bundleHistoryId)
    dest.writeString(exhibitId)
    dest.writeString(url)
    // A parcel has no null long, so an int flag goes first: null writes only 0, while 5000 writes
    // 1 and then 5000.
    if  (urlExpiryTimestamp == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeLong(urlExpiryTimestamp)
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<InkDoc> {
      override fun createFromParcel(parcel: Parcel) = InkDoc(
              parcel.readString()!!,
              parcel.readString(),
              parcel.readString(),
              if (parcel.readInt() == 0) null else parcel.readLong()
      )

      override fun newArray(size: Int): Array<InkDoc?> = arrayOfNulls(size)
    }
  }
}
