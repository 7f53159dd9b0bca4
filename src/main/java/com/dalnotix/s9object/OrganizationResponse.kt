/*
 * Describes an organization returned as JSON and parceled between Android components. The JSON key
 * "s9id" lands in orgId, so the Kotlin name differs from the wire name.
 */
package com.dalnotix.s9object

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrganizationResponse (
    @SerializedName("name") val name: String,
    @SerializedName("s9id") val orgId: String,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("defaultPassword") val defaultPassword: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the reads in Creator: name, orgId, slug, defaultPassword.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(orgId)
        parcel.writeString(slug)
        parcel.writeString(defaultPassword)
    }

    class Creator : Parcelable.Creator<OrganizationResponse> {
        override fun createFromParcel(parcel: Parcel): OrganizationResponse {
            // The first two reads are asserted non-null to match the non-null name and orgId. Slug
            // and defaultPassword may be null, as they may be when written.
            return OrganizationResponse(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrganizationResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrganizationResponse> = Creator()
    }
}
