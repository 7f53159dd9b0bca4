/*
 * Wraps a SortField2 key so a library sort choice can be parcelled, writing only the key's enum
 * constant name.
 */
package com.dalnotix.android.library

import android.os.Parcel
import android.os.Parcelable

internal data class LibrarySort(val sortKey: Library.SortField2) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(sortKey.name)
    }

    companion object CREATOR : Parcelable.Creator<LibrarySort> {
        override fun createFromParcel(parcel: Parcel): LibrarySort {
            // Reading throws if the name is null or matches no SortField2 constant.
            return LibrarySort(Library.SortField2.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<LibrarySort?> {
            return arrayOfNulls(size)
        }
    }
}
