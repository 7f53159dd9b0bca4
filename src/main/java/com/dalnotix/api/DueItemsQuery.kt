package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds query parameters for the Due Items API call. Uses ?'s so it's easy to not specify them.
 *
 * @param start index to query from(for pagination)
 * @param count number of items to return (for pagination)
 * @param sort field to sort by
 * @param direction direction to sort
 * @param dueDateFilter what items to show based on due date
 **/
data class DueItemsQuery(
        val start: Int? = null,
        val count: Int? = null,
        val sort: String? = null,
        val direction: String? = null,
        val dueDateFilter: String? = null) : Parcelable {

    /**
     * Write order must match CREATOR's read order. Each nullable Int is a 1 flag plus its value,
     * or a lone 0. With start = 20 and count = null, the ints are 1, 20, 0, followed by the three
     * strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        start?.let{
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        count?.let{
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        // writeString accepts null, so the strings need no presence flag.
        dest.writeString(sort)
        dest.writeString(direction)
        dest.writeString(dueDateFilter)
    }

    /**
     * Nothing here carries file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DueItemsQuery> = object : Parcelable.Creator<DueItemsQuery> {
            // Each nullable Int is preceded by a presence flag
            override fun createFromParcel(source: Parcel) = DueItemsQuery(
                    if (source.readInt() == 0) null else source.readInt(),
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString())
            override fun newArray(size: Int) = arrayOfNulls<DueItemsQuery>(size)
        }
    }
}
