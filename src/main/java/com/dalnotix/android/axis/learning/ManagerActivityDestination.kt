/*
 * Lists three manager destinations and makes the enum Parcelable. It writes the constant's name as
 * a string and restores it with valueOf through the static CREATOR field that Android looks up.
 */
package com.dalnotix.android.axis.learning

import android.os.Parcel
import android.os.Parcelable

enum class ManagerActivityDestination : Parcelable {
    ASSIGNEE_DETAILS,
    PENDING_APPROVALS,
    ERROR;


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    class Creator : Parcelable.Creator<ManagerActivityDestination> {
        override fun createFromParcel(source: Parcel): ManagerActivityDestination {
            // Throws if the string is null or names no constant, so the parcel must hold a value
            // written by writeToParcel.
            return valueOf(source.readString()!!)
        }

        override fun newArray(size: Int): Array<ManagerActivityDestination?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ManagerActivityDestination> = Creator()
    }
}
