/*
 * Holds one activity entry that Jackson builds from JSON and that Android can pass between
 * components as a Parcelable. Each property reads the JSON key named in its annotation, and every
 * property is nullable with a null default, so a JSON object missing any of those keys still
 * deserializes. writeToParcel writes the fields in a fixed order. The nested Creator reads them
 * back in that same order to rebuild the instance. The companion publishes that Creator as
 * CREATOR.
 */
package com.dalnotix.android.axis.alerts

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Keys not declared here are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StreamActivity(
    @field:JsonProperty("id")
    val id: String? = null,

    @field:JsonProperty("actor")
    val actor: EnrichedActor? = null,

    @field:JsonProperty("object")
    val enrichedObject: EnrichedObject? = null,

    @field:JsonProperty("verb")
    val verb: String? = null,

    @field:JsonProperty("time")
    val time: String? = null,

    @field:JsonProperty("foreign_id")
    val foreignId: String? = null,

    @field:JsonProperty("dalnotix")
    val dalnotix: DalnotixCustomProperties? = null,
) : Parcelable {

    /**
     * For an activity with only id "a1" and verb set, the parcel receives: string "a1", int 0
     * (actor), int 0 (object), the verb string, null time, null foreignId, then int 0 (dalnotix).
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Nullable parcelables are prefixed with a presence flag (0 = null, 1 = present)
        if (actor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // actor is smart-cast to non-null here because it is a val checked just above.
            actor.writeToParcel(parcel, flags)
        }
        if (enrichedObject == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            enrichedObject.writeToParcel(parcel, flags)
        }
        parcel.writeString(verb)
        parcel.writeString(time)
        parcel.writeString(foreignId)
        if (dalnotix == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dalnotix.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returning 0 declares that the written contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<StreamActivity> {
        override fun createFromParcel(parcel: Parcel): StreamActivity {
            // Reads follow the write order exactly: id, actor, object, verb, time, foreignId,
            // dalnotix. One mismatch shifts every later read.
            return StreamActivity(
                parcel.readString(),
                if (parcel.readInt() == 0) null else EnrichedActor.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else EnrichedObject.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcelableCreator<DalnotixCustomProperties>().createFromParcel(parcel) else null
            )
        }

        /**
         * Returns an array of nulls of the requested length, which Android fills when reading
         * Parcelable arrays.
         */
        override fun newArray(size: Int): Array<StreamActivity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StreamActivity> = Creator()
    }
}
