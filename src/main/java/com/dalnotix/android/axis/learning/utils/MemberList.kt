/*
 * Carries an array of TeamMember through a Parcel. The count is written first, then each member as
 * a Parcelable, and the creator reads them back in that same order, so both sides must stay in
 * step.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.TeamMember

data class MemberList(val assignees: Array<TeamMember>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(assignees.size)
        assignees.forEach { dest.writeParcelable(it, flags) }
    }

    companion object CREATOR : Parcelable.Creator<MemberList> {

        override fun createFromParcel(source: Parcel): MemberList {
            val size = source.readInt()
            // readParcelable returns a nullable type, so the array is cast, assuming every slot
            // came back non-null.
            @Suppress("UNCHECKED_CAST")
            val contentAssigneesArray = Array(size) {
                // MemberList's class loader resolves the TeamMember class while unparcelling.
                source.readParcelable<TeamMember>(MemberList::class.java.classLoader)
            } as Array<TeamMember>
            return MemberList(contentAssigneesArray)
        }

        override fun newArray(size: Int): Array<MemberList?> {
            return arrayOfNulls(size)
        }
    }
}
