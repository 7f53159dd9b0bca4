/*
 * Carries an id and an optional FeaturedContent through an Android Parcel, so writeToParcel and
 * CREATOR must handle the fields in the same order.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

data class FeaturedContentNavData(
        val id: String,
        val featuredContent: FeaturedContent?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Writes a presence flag: 1 followed by the content, or 0 alone when it is null.
        featuredContent?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeaturedContentNavData> = object : Parcelable.Creator<FeaturedContentNavData> {
            override fun createFromParcel(source: Parcel) = FeaturedContentNavData(
                    source.readString()!!,
                    source.readInt().takeIf { it != 0 }?.let {
                        // Runs only when the flag read above is nonzero, so a 0 flag yields null
                        // content.
                        kotlinx.parcelize.parcelableCreator<FeaturedContent>().createFromParcel(source)
                    })
            override fun newArray(size: Int) = arrayOfNulls<FeaturedContentNavData>(size)
        }
    }
}
