/*
 * Holds per-course report figures, which Gson fills using the @SerializedName keys and which
 * travel between Android components as a Parcelable. writeToParcel and Creator.createFromParcel
 * walk the nine fields in the same order. The Ints and the Float are written raw, with no presence
 * flags, because none of them is nullable.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FieldReportCourseDetails(
	@SerializedName("authoredCourseId")
	val authoredCourseId: String,
	@SerializedName("courseName")
	val courseName: String,
	@SerializedName("teamCount")
	val teamCount: Int = 0,
	@SerializedName("completionPercentage")
	val completionPercentage: Float = 0.0f,
	@SerializedName("totalAssigned")
	val totalAssigned: Int = 0,
	@SerializedName("totalCompleted")
	val totalCompleted: Int = 0,
	@SerializedName("coverColor")
	val coverColor: String? = null,
	@SerializedName("pastDueCount")
	val pastDueCount: Int = 0,
	@SerializedName("dueSoonCount")
	val dueSoonCount: Int = 0,
) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(authoredCourseId)
		parcel.writeString(courseName)
		parcel.writeInt(teamCount)
		parcel.writeFloat(completionPercentage)
		parcel.writeInt(totalAssigned)
		parcel.writeInt(totalCompleted)
		// coverColor is the only nullable field here. writeString records a null string itself, so
		// no separate flag Int is needed.
		parcel.writeString(coverColor)
		parcel.writeInt(pastDueCount)
		parcel.writeInt(dueSoonCount)
	}

	class Creator : Parcelable.Creator<FieldReportCourseDetails> {
		/**
		 * The reads must mirror writeToParcel type for type. Reading completionPercentage with
		 * readInt instead of readFloat would misread its bytes rather than fail.
		 */
		override fun createFromParcel(parcel: Parcel): FieldReportCourseDetails =
			FieldReportCourseDetails(
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readInt(),
				parcel.readFloat(),
				parcel.readInt(),
				parcel.readInt(),
				parcel.readString(),
				parcel.readInt(),
				parcel.readInt(),
			)

		override fun newArray(size: Int): Array<FieldReportCourseDetails?> =
			arrayOfNulls(size)
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<FieldReportCourseDetails> = Creator()
	}
}
