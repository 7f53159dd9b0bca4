package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

/**
 * A data class for storing user input to be built into an API argument.
 *
 * @property learnerId The dalnotix ID of the learner whose course reports are to be retrieved.
 * @property start Specifies a particular start point for paging through results. Used in
 * conjunction with the "count" argument.
 * @property count An argument to specify how many items to return in the response.
 * @property sort The field to sort by.
 * @property direction The sort direction.
 */
data class LearnerCoursesQuery(
    val learnerId: String,
    val start: Int? = null,
    val count: Int? = null,
    val sort: String? = null,
    val direction: String? = null,
) : Parcelable {

    /**
     * Field order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(learnerId)

        // Each nullable Int is preceded by a flag: 0 means null, and 1 is followed by the value.
        // Without the flag, null could not be told apart from a stored 0.
        if (start == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(start)
        }

        if (count == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(count)
        }

        // writeString accepts null, so sort and direction need no presence flag.
        writeString(sort)
        writeString(direction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<LearnerCoursesQuery> = object : Parcelable.Creator<LearnerCoursesQuery> {
            // Arguments are evaluated left to right, so each flag is read just before its value,
            // which is read only when the flag is nonzero.
            override fun createFromParcel(source: Parcel): LearnerCoursesQuery = LearnerCoursesQuery(
                source.readString()!!,
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                source.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<LearnerCoursesQuery?>(size)
        }
    }
}
