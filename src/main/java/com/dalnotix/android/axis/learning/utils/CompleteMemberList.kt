/*
 * Wraps an array of TeamMember assignees so it can pass through a Parcel. The size is written
 * first and then each member with writeParcelable, and createFromParcel reads the size and fills a
 * new array of that length in the same order.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

import com.dalnotix.api.TeamMember

data class CompleteMemberList(
    val assignees: Array<TeamMember>
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Three assignees give 3 followed by three member records, while zero assignees write
            // just 0 and read back as an empty array.
            writeInt(assignees.size)
            assignees.forEach {
                writeParcelable(it, flags)
            }
        }
    }

    companion object CREATOR: Parcelable.Creator<CompleteMemberList> {
        override fun createFromParcel(paarcel: Parcel): CompleteMemberList {
            val numAssignees = paarcel.readInt()
            @Suppress("UNCHECKED_CAST")
            val assignees = Array<TeamMember?>(numAssignees) {
                // Each record names its class, which is resolved here with this class's class
                // loader.
                paarcel.readParcelable(CompleteMemberList::class.java.classLoader)
            } as Array<TeamMember>

            return CompleteMemberList(
                assignees
            )
        }

        override fun newArray(size: Int): Array<CompleteMemberList?> {
            return arrayOfNulls(size)
        }
    }

    // Equality compares the array reference; hashCode and toString use the array contents
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is CompleteMemberList) return false

        return this.assignees == other.assignees
    }

    override fun hashCode(): Int {
        return assignees.contentHashCode()
    }

    override fun toString(): String {
        return "CompleteMemberList(" +
                "assignees=${assignees.contentToString()}" +
                ")"
    }


}
