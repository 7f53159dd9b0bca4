/*
 * Describes an actor read from JSON, ignoring unknown fields, and carries it through a Parcel
 * together with its optional nested data.
 */
package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnrichedActor(
    @JsonProperty("name")
    val name: String? = null,

    @JsonProperty("data")
    val data: EnrichedActorData? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is name, then flag, then data; createFromParcel must read in exactly this
     * order or the later fields shift.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // A flag marks whether the optional data follows.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<EnrichedActor> {
        override fun createFromParcel(parcel: Parcel): EnrichedActor {
            return EnrichedActor(
                parcel.readString(),
                if (parcel.readInt() == 0) null else EnrichedActorData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<EnrichedActor?> {
            return arrayOfNulls(size)
        }
    }
}
