/*
 * Carries five strings (user, password and organization, site and bundle ids) through an Android
 * Parcel. writeToParcel writes them in a fixed order and CREATOR reads them back in that same
 * order, so both sides must change together.
 */
package com.dalnotix.android.axis.learning.repository

import android.os.Parcel
import android.os.Parcelable

data class FirebaseCloudWhatsNewInkdocItem(
    val user: String,
    val password: String,
    val organizationId: String,
    val siteId: String,
    val bundleId: String,
) : Parcelable {

    override fun describeContents(): Int {
        // NOP; required implementation from `Parcelable`
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user)
        parcel.writeString(password)
        parcel.writeString(organizationId)
        parcel.writeString(siteId)
        parcel.writeString(bundleId)
    }

    companion object CREATOR : Parcelable.Creator<FirebaseCloudWhatsNewInkdocItem> {
        /**
         * Each readString result is asserted with !!, so a parcel holding a null where a string is
         * expected throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): FirebaseCloudWhatsNewInkdocItem {
            return FirebaseCloudWhatsNewInkdocItem(
                user = parcel.readString()!!,
                password = parcel.readString()!!,
                organizationId = parcel.readString()!!,
                siteId = parcel.readString()!!,
                bundleId = parcel.readString()!!
            )
        }

        /**
         * The array starts with every slot null, as the Parcelable contract expects.
         */
        override fun newArray(size: Int): Array<FirebaseCloudWhatsNewInkdocItem?> {
            return arrayOfNulls(size)
        }
    }
}
