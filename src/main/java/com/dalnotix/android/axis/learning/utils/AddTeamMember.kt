/*
 * Bundles an AddMemberEventStatus with a DraftTeamMember so the pair can pass through a Parcel.
 * The status is written as its enum name, followed by the draft member's own parcel data, and
 * createFromParcel must read them back in that same order.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class AddTeamMember(
    val eventType: AddMemberEventStatus,
    val draftTeamMember: DraftTeamMember,
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(eventType.name)
            draftTeamMember.writeToParcel(this, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<AddTeamMember> {
        override fun createFromParcel(parcel: Parcel): AddTeamMember {
            // Throws if the string is null or names no AddMemberEventStatus constant.
            val eventType = AddMemberEventStatus.valueOf(parcel.readString()!!)
            val draftMember = parcelableCreator<DraftTeamMember>().createFromParcel(parcel)

            return AddTeamMember(
                eventType = eventType,
                draftTeamMember = draftMember,
            )
        }

        override fun newArray(size: Int): Array<AddTeamMember?> {
            return arrayOfNulls(size)
        }
    }
}
