/*
 * Pairs a CelebrationAlertType with a TeamWithDraftTeamMemberList so both can pass through a
 * Parcel. Each part writes itself in turn, alert type first, and the creator reads them back in
 * that order because Parcel data carries no field tags.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

data class AlertTypeWithTeam(
    val alertType: CelebrationAlertType,
    val teamWithMembers: TeamWithDraftTeamMemberList,
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            alertType.writeToParcel(this, flags)
            teamWithMembers.writeToParcel(this, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<AlertTypeWithTeam> {
        override fun createFromParcel(parcel: Parcel): AlertTypeWithTeam {
            // Reads the enum name written by CelebrationAlertType.writeToParcel.
            val alertType = CelebrationAlertType.createFromParcel(parcel)
            val teamWithMembers = TeamWithDraftTeamMemberList.CREATOR.createFromParcel(parcel)

            return AlertTypeWithTeam(
                alertType,
                teamWithMembers,
            )
        }

        override fun newArray(size: Int): Array<AlertTypeWithTeam?> {
            return arrayOfNulls(size)
        }
    }
}
