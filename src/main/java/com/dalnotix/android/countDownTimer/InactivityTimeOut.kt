/*
 * Holds timeout settings that Firestore maps by property name and that Android components pass
 * around as a Parcelable. The companion creator rebuilds an instance through the private parcel
 * constructor. That constructor reads the three fields back in the same order that writeToParcel
 * writes them.
 */
package com.dalnotix.android.countDownTimer

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class InactivityTimeOut(
    @get:PropertyName("durationInSeconds") val durationInSeconds: Long = 0L,
    @get:PropertyName("isEnabled") val isEnabled: Boolean = false,
    @get:PropertyName("percentComplete") val percentComplete: Long = 0L,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<InactivityTimeOut> {
        override fun createFromParcel(parcel: Parcel): InactivityTimeOut {
            return InactivityTimeOut(parcel)
        }

        override fun newArray(size: Int): Array<InactivityTimeOut?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The read order must match writeToParcel exactly: Long, Int, Long. Swapping the reads would
     * put each Long value into the wrong field, and the boolean is rebuilt as any non-zero int.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(durationInSeconds)
        parcel.writeInt(if (isEnabled) 1 else 0)
        parcel.writeLong(percentComplete)
    }
}
