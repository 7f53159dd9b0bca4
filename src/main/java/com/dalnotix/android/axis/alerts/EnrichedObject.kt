package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * Model for a resource referenced by an alert
 *
 * @param id Id of the resource
 * @param data Additional data of the resource
 * @param collection Type of the resource
 * @param name Name of the resource
 *
 */
data class EnrichedObject(
    @JsonProperty("id")
    val id: String? = null,
    @JsonProperty("data")
    val data: EnrichedObjectData? = null,
    @JsonProperty("collection")
    val collection: String? = null,
    @JsonProperty("name")
    val name: String? = null
):Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // An int flag of 0 or 1 is written before the nested data so that null can be restored on
        // read. createFromParcel checks this flag before it parses any nested fields.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        parcel.writeString(collection)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<EnrichedObject> {
        /**
         * Reads follow writeToParcel order exactly: id, then the flag and optional data, then
         * collection and name.
         */
        override fun createFromParcel(parcel: Parcel) = EnrichedObject(
            parcel.readString(),
            if (parcel.readInt() == 0) null else EnrichedObjectData.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<EnrichedObject>(size)
    }
}
