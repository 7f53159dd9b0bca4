/*
 * Bundles optional paging, search and sort parameters so they can pass through an Android Parcel.
 * Every field is nullable and defaults to null.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

data class FieldReportQuery(
	val start: Int? = null,
	val count: Int? = null,
	val q: String? = null,
	val sort: String? = null,
	val direction: String? = null,
	val courseTypeFilter: String? = null,
) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Each nullable Int is written as a presence flag, followed by the value only when
		// present. For example, a start of 20 writes 1 and then 20, while null writes only 0.
		if (start == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(start)
		}
		if (count == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(count)
		}
		parcel.writeString(q)
		parcel.writeString(sort)
		parcel.writeString(direction)
		parcel.writeString(courseTypeFilter)
	}

	class Creator : Parcelable.Creator<FieldReportQuery> {
		/**
		 * Each flag readInt runs before its conditional value readInt, matching the write order of
		 * start and then count.
		 */
		override fun createFromParcel(parcel: Parcel): FieldReportQuery = FieldReportQuery(
			if (parcel.readInt() == 0) null else parcel.readInt(),
			if (parcel.readInt() == 0) null else parcel.readInt(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
		)

		override fun newArray(size: Int): Array<FieldReportQuery?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<FieldReportQuery> = Creator()
	}
}
