/*
 * Bundles a required bundleHistoryId with optional chapter and exhibit ids so they can be passed
 * between Android components as a Parcelable.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

data class InkdocLinkUrlData(
  val bundleHistoryId: String,
  val chapterId: String? = null,
  val exhibitId: String? = null
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(bundleHistoryId)
    dest.writeString(chapterId)
    dest.writeString(exhibitId)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<InkdocLinkUrlData> {
      // The null defaults play no part here, because all three values are read back by position.
      // The !! throws if bundleHistoryId was written as null.
      override fun createFromParcel(parcel: Parcel) = InkdocLinkUrlData(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
      )

      override fun newArray(size: Int): Array<InkdocLinkUrlData?> = arrayOfNulls(size)
    }
  }
}
