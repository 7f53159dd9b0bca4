/*
 * Lets the two team-screen modes travel in Android parcels by writing the constant's name and
 * rebuilding it with valueOf.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

enum class ManageTeamStatus : Parcelable {
    CREATE, MANAGE;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ManageTeamStatus> {

        override fun createFromParcel(source: Parcel): ManageTeamStatus {
            // Throws if the parcel holds null or a name matching no constant.
            return ManageTeamStatus.valueOf(source.readString()!!)
        }

        override fun newArray(size: Int): Array<ManageTeamStatus?> {
            return arrayOfNulls(size)
        }
    }
}
