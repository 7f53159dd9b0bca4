/*
 * Lists the celebration alerts that can be shown and makes each value Parcelable by writing its
 * constant name as a string.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

enum class CelebrationAlertType: Parcelable {
    SHOW_MANAGER_ALERT,
    SHOW_SUPERVISOR_ALERT,
    NO_ALERT;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
    }

    companion object CREATOR : Parcelable.Creator<CelebrationAlertType> {
        override fun createFromParcel(parcel: Parcel): CelebrationAlertType{
            // Throws on a null string or on a name that matches no constant, so writer and reader
            // must agree on constant names.
            return CelebrationAlertType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CelebrationAlertType?> {
            return arrayOfNulls(size)
        }
    }
}
