/*
 * Carries one feedback message, with optional selection bounds, across Android Parcels.
 * writeToParcel flattens the ten fields in a fixed order, and Creator.createFromParcel reads them
 * back in that same order, so the two must change together.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

data class FeedbackData(
	val bundleHistoryId: String,
	val projectRevision: String,
	val exhibitId: String,
	val message: String,
	val userId: String,
	val selection: String?,
	val startElementId: String?,
	val startIndex: Double?,
	val endElementId: String?,
	val endIndex: Double?,
) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(bundleHistoryId)
		parcel.writeString(projectRevision)
		parcel.writeString(exhibitId)
		parcel.writeString(message)
		parcel.writeString(userId)
		parcel.writeString(selection)
		parcel.writeString(startElementId)
		// Parcel has no null marker for a Double, so a 0/1 Int flag comes before the value. For
		// example, a startIndex of 3.5 writes 1 and then 3.5, while null writes only 0.
		if (startIndex == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(startIndex)
		}
		parcel.writeString(endElementId)
		if (endIndex == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(endIndex)
		}
	}

	class Creator : Parcelable.Creator<FeedbackData> {
		/**
		 * The five required strings use !!, so a parcel holding null in any of those slots throws
		 * NullPointerException when read.
		 */
		override fun createFromParcel(parcel: Parcel): FeedbackData = FeedbackData(
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString(),
			parcel.readString(),
			if (parcel.readInt() == 0) null else parcel.readDouble(),
			parcel.readString(),
			if (parcel.readInt() == 0) null else parcel.readDouble(),
		)

		override fun newArray(size: Int): Array<FeedbackData?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<FeedbackData> = Creator()
	}
}
