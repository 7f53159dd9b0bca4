/*
 * Holds an actor's optional name, read from JSON with unknown keys ignored and passed between
 * Android components as a Parcelable whose only content is that one string.
 */
package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnrichedActorData(
    @JsonProperty("name")
    val name: String? = null
):Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
    
    companion object CREATOR : Parcelable.Creator<EnrichedActorData> {
        /**
         * Reads the single string that writeToParcel wrote, so a null name comes back as null.
         */
        override fun createFromParcel(parcel: Parcel) = EnrichedActorData(
            parcel.readString(),
        )
        override fun newArray(size: Int) = arrayOfNulls<EnrichedActorData>(size)
    }
}
