/*
 * Holds a team record whose fields map to JSON keys through Gson's SerializedName and can be
 * passed through an Android Parcel. writeToParcel writes the fields in a fixed order, and
 * Creator.createFromParcel reads them back in exactly that order, so the two must change together.
 * The nullable Boolean and Int are stored as a presence flag followed by the value.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Team(
        @SerializedName("teamId") val teamId: String,
        @SerializedName("organizationId") val organizationId: String,
        @SerializedName("name") val name: String,
        @SerializedName("onlyHabitatModifiable") val onlyHabitatModifiable: Boolean,
        @SerializedName("active") val active: Boolean?,
        @SerializedName("role") val role: String?,
        @SerializedName("createdAt") val createdAt: Long,
        @SerializedName("updatedAt") val updatedAt: Long,
        @SerializedName("activeMembers") val activeMembers: Int?
) : Parcelable {

    class Creator : Parcelable.Creator<Team> {
        override fun createFromParcel(parcel: Parcel): Team {
            // Reads mirror writeToParcel field by field. The !! on the first three strings throws
            // if a null string was written. For the nullable fields, the second readInt runs only
            // when the flag is nonzero.
            return Team(
                    teamId = parcel.readString()!!,
                    organizationId = parcel.readString()!!,
                    name = parcel.readString()!!,
                    onlyHabitatModifiable = parcel.readInt() != 0,
                    active = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    role = parcel.readString(),
                    createdAt = parcel.readLong(),
                    updatedAt = parcel.readLong(),
                    activeMembers = if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Team?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Team> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(teamId)
        parcel.writeString(organizationId)
        parcel.writeString(name)
        parcel.writeInt(if (onlyHabitatModifiable) 1 else 0)
        // For example, active = false writes 1 then 0, which is read back as false. A null writes
        // only 0, so the reader consumes one int and yields null.
        if (active == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (active) 1 else 0)
        }
        parcel.writeString(role)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
        if (activeMembers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(activeMembers)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
