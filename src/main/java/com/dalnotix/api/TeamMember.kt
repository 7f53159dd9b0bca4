package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c_2

data class TeamMember(
    @field:c_2("teamMembershipId")
    val teamMembershipId: String,
    @field:c_2("teamId")
    val teamId: String,
    @field:c_2("organizationId")
    val organizationId: String,
    @field:c_2("userId")
    val userId: String,
    @field:c_2("role")
    val role: String,
    @field:c_2("active")
    val active: Boolean,
    @field:c_2("createdAt")
    val createdAt: Long,
    @field:c_2("updatedAt")
    val updatedAt: Long,
    @field:c_2("username")
    val username: String,
    @field:c_2("firstName")
    val firstName: String?,
    @field:c_2("lastName")
    val lastName: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamMember> = Creator()
    }

    class Creator : Parcelable.Creator<TeamMember> {
        /**
         * Each non-null String is read with !!, so a parcel holding null in one of those slots
         * throws instead of building a member.
         */
        override fun createFromParcel(parcel: Parcel): TeamMember {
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

    /**
     * The order must mirror createFromParcel. firstName is the only string allowed to be null, and
     * it is read without !!.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(teamMembershipId)
        parcel.writeString(teamId)
        parcel.writeString(organizationId)
        parcel.writeString(userId)
        parcel.writeString(role)
        // The Boolean is written as 1 or 0 and read back as true for any nonzero int.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
        parcel.writeString(username)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
    }
}
