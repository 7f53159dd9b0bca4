/*
 * Lists the screens an alert can lead to, and lets each value travel in a Parcel as its constant
 * name.
 */
package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable

enum class ActivityNavigationDestination : Parcelable {
    ASSIGNED_COURSE,
    TEAM_COURSES,
    SIGN_OFF_REQUEST,
    MY_COURSES,
    LIBRARY,
    BOOK;

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ActivityNavigationDestination> {
        override fun createFromParcel(parcel: Parcel): ActivityNavigationDestination {
            // Reading reverses writeToParcel by passing the stored name to valueOf, so a renamed
            // constant no longer reads back.
            return ActivityNavigationDestination.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ActivityNavigationDestination?> {
            return arrayOfNulls(size)
        }
    }
}
