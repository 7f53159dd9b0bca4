/*
 * Names the three library settings menus, each with a menu type string, and parcels a value by its
 * enum constant name.
 */
package com.dalnotix.android.library

import android.os.Parcel
import android.os.Parcelable

enum class LibrarySelectionMenuType(val menuType: String) : Parcelable {
    LANGUAGE("languageSettingsOpened"),
    SORT("sortSettingsOpened"),
    DOWNLOAD("downloadSettingsOpened");

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<LibrarySelectionMenuType> {
        override fun createFromParcel(parcel: Parcel): LibrarySelectionMenuType {
            // valueOf throws if the stored string names no constant, and !! throws if the string
            // is null.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LibrarySelectionMenuType?> {
            return arrayOfNulls(size)
        }
    }
}
