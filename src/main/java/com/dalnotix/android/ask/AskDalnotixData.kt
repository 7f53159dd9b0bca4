/*
 * Holds three feature flags, all false by default, and writes them into a Parcel so they can
 * travel as a parcelable argument between screens.
 */
package com.dalnotix.android.ask

import android.os.Parcel
import android.os.Parcelable

data class AskDalnotixData(
    val enableAskDalnotix: Boolean = false,
    val enableFAQ: Boolean = false,
    val enableSummary: Boolean = false,
) : Parcelable {
     override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (enableAskDalnotix) 1 else 0)
        parcel.writeInt(if (enableFAQ) 1 else 0)
        parcel.writeInt(if (enableSummary) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AskDalnotixData> {
        /**
         * Reads the three ints back in the order writeToParcel wrote them, and any nonzero value
         * becomes true; reordering one side without the other swaps the flags.
         */
        override fun createFromParcel(parcel: Parcel): AskDalnotixData {
            return AskDalnotixData(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AskDalnotixData?> {
            return arrayOfNulls(size)
        }
    }
}
