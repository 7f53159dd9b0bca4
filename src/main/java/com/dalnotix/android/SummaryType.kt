/*
 * Two summary kinds, each pairing a type string with a title string resource, which can be passed
 * through a Parcel.
 */
package com.dalnotix.android

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.dalnotix.android.axis.R

enum class SummaryType(
    val type: String,
    @StringRes val titleId: Int
) : Parcelable {
    INFORMATIVE("informative", R.string.informative),
    DESCRIPTIVE("descriptive", R.string.descriptive);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the constant's name is written, for example "DESCRIPTIVE", not the type string.
        parcel.writeString(name)
    }

    class SummaryTypeCreator : Parcelable.Creator<SummaryType> {
        override fun createFromParcel(parcel: Parcel): SummaryType {
            // valueOf maps the stored name back to its constant and throws if the name is missing
            // or unknown.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int) = arrayOfNulls<SummaryType>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SummaryType> = SummaryTypeCreator()
    }
}
