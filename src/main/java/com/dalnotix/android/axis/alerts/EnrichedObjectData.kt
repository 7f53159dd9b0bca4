package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * Contains content info for an enriched object
 *
 * @param name Name of the object, if applicable
 * @param coverColor Cover color of the object, if applicable
 */
data class EnrichedObjectData(
    @JsonProperty("name")
    val name: String? = null,
    @JsonProperty("coverColor")
    val coverColor: String? = null
):Parcelable {
    override fun describeContents() = 0
    /**
     * The field order here must match createFromParcel. EnrichedObject writes these fields inline
     * after its own flag, so changing them shifts every later field in that parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(coverColor)
    }

    companion object CREATOR : Parcelable.Creator<EnrichedObjectData> {
        override fun createFromParcel(parcel: Parcel) = EnrichedObjectData(
            parcel.readString(),
            parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<EnrichedObjectData>(size)
    }
}
