/*
 * Represents one user's membership in a team, with role, active state, timestamps and name, mapped
 * from JSON by Gson and passed between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel handle the eleven fields in one shared order, which both methods must
 * keep in step.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TeamMember(
    @field:SerializedName("teamMembershipId")
    val teamMembershipId: String,
    @field:SerializedName("teamId")
    val teamId: String,
    @field:SerializedName("organizationId")
    val organizationId: String,
    @field:SerializedName("userId")
    val userId: String,
    @field:SerializedName("role")
    val role: String,
    @field:SerializedName("active")
    val active: Boolean,
    @field:SerializedName("createdAt")
    val createdAt: Long,
    @field:SerializedName("updatedAt")
    val updatedAt: Long,
    @field:SerializedName("username")
    val username: String,
    @field:SerializedName("firstName")
    val firstName: String?,
    @field:SerializedName("lastName")
    val lastName: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamMember> = Creator()
    }

    class Creator : Parcelable.Creator<TeamMember> {
        override fun createFromParcel(parcel: Parcel): TeamMember {
            // Every string except firstName is read with !!, so a null in any of those slots
            // throws here.
            return TeamMember(
                teamMembershipId = parcel.readString()!!,
                teamId = parcel.readString()!!,
                organizationId = parcel.readString()!!,
                userId = parcel.readString()!!,
                role = parcel.readString()!!,
                active = parcel.readInt() != 0,
                createdAt = parcel.readLong(),
                updatedAt = parcel.readLong(),
                username = parcel.readString()!!,
                firstName = parcel.readString(),
                lastName = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TeamMember?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(teamMembershipId)
        parcel.writeString(teamId)
        parcel.writeString(organizationId)
        parcel.writeString(userId)
        parcel.writeString(role)
        // Stored as 1 or 0; the reader maps any nonzero int back to true.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
        parcel.writeString(username)
        // firstName needs no presence flag, because writeString accepts null and readString gives
        // it back as null.
        parcel.writeString(firstName)
        parcel.writeString(lastName)
    }
}
