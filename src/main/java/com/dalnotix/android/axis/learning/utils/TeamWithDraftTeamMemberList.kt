/*
 * Parcels a team together with its draft member list. writeToParcel writes the team as a
 * parcelable, then the member count, then each member's own fields. The creator reads back in that
 * order and rebuilds the members with the creator that parcelableCreator gives for
 * DraftTeamMember.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.Team
import kotlinx.parcelize.parcelableCreator

data class TeamWithDraftTeamMemberList(
    val team: Team,
    val draftMemberList: List<DraftTeamMember>
) : Parcelable {
    override fun describeContents(): Int {

        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(team, flags)
        parcel.writeInt(draftMemberList.size)
        draftMemberList.forEach {
            // Members are written without a class name, so reading must use DraftTeamMember's
            // creator directly rather than readParcelable.
            it.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TeamWithDraftTeamMemberList> {
            override fun createFromParcel(parcel: Parcel): TeamWithDraftTeamMemberList {
                return TeamWithDraftTeamMemberList(
                    parcel.readParcelable(TeamWithDraftTeamMemberList::class.java.classLoader)!!,
                    List(parcel.readInt()) {
                        // Runs once for each member, using the count read just before as the list
                        // size.
                        parcelableCreator<DraftTeamMember>().createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<TeamWithDraftTeamMemberList?> {
                return arrayOfNulls<TeamWithDraftTeamMemberList?>(size)
            }
        }

    }
}
