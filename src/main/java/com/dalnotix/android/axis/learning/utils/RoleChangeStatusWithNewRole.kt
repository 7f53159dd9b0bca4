/*
 * Parcels a role change status together with the new role string. writeToParcel writes the status
 * through the enum's own writeToParcel and then the string, and the creator reads both back in
 * that same order.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

data class RoleChangeStatusWithNewRole(
    val roleChangeStatus: RoleChangeStatus,
    val newRole: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        roleChangeStatus.writeToParcel(parcel, flags)
        parcel.writeString(newRole)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoleChangeStatusWithNewRole> {
            override fun createFromParcel(parcel: Parcel): RoleChangeStatusWithNewRole {
                // The status must be read first because it was written first; reading in the other
                // order would hand the role string to valueOf and throw.
                return RoleChangeStatusWithNewRole(
                    RoleChangeStatus.CREATOR.createFromParcel(parcel),
                    newRole = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<RoleChangeStatusWithNewRole?> {
                return arrayOfNulls(size)
            }
        }
    }
}
