/*
 * Describes what a query covers (the whole library, one collection or one bundle history) as a
 * parcelable sealed type. Each subtype writes only its own payload and has its own CREATOR.
 * Library writes a marker int and reads back the one shared object. Collection and Inkdoc each
 * write a single id string and rebuild themselves from it.
 */
package com.dalnotix.android

import android.os.Parcel
import android.os.Parcelable

/**
 * Scope of a query: [Library], [Collection] or [Inkdoc]
 */
sealed class AskDalnotixQueryType : Parcelable {
    /** Query scoped to the library */
    object Library : AskDalnotixQueryType() {
        @JvmField
        val CREATOR: Parcelable.Creator<Library> =
            object : Parcelable.Creator<Library> {

                override fun newArray(size: Int): Array<out Library?> {
                    return arrayOfNulls(size)
                }

                // The int is read only to consume what writeToParcel wrote. The shared object is
                // returned, so identity checks on Library still hold after unparceling.
                override fun createFromParcel(parcel: Parcel) = Library.also {
                    parcel.readInt()
                }
            }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The marker gives createFromParcel one value to read back.
            out.writeInt(1)
        }
    }

    /** Query scoped to a collection */
    class Collection(val collectionId: String) : AskDalnotixQueryType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(collectionId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Collection> =
                object : Parcelable.Creator<Collection> {
                    // The id was written from a non-null String, so the read value is expected to
                    // be non-null.
                    override fun createFromParcel(parcel: Parcel) =
                        Collection(parcel.readString()!!)

                    override fun newArray(size: Int) = arrayOfNulls<Collection>(size)
                }
        }
    }

    /** Query scoped to a bundle history */
    class Inkdoc(val bundleHistoryId: String) : AskDalnotixQueryType() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(bundleHistoryId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Inkdoc> =
                object : Parcelable.Creator<Inkdoc> {

                    override fun newArray(size: Int): Array<Inkdoc?> {
                        return arrayOfNulls(size)
                    }

                    // This mirrors writeToParcel: the single string read back becomes
                    // bundleHistoryId.
                    override fun createFromParcel(parcel: Parcel) =
                        Inkdoc(parcel.readString()!!)
                }
        }
    }
}
