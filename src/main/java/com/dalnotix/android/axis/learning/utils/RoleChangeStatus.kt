/*
 * Lets this enum travel in a Parcel: writeToParcel stores the constant's name, and the creator
 * turns that name back into the constant with valueOf.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

enum class RoleChangeStatus : Parcelable {
    CHANGING_MANAGER,
    CHANGING_SUPERVISOR,
    HANDLED;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoleChangeStatus> {
            // Throws if the string read is null or matches no constant, so the writer must have
            // put the name here with writeString.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<RoleChangeStatus>(size)
        }
    }
}
