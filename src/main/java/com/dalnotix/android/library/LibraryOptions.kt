package com.dalnotix.android.library

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.BaseObservable
import com.dalnotix.android.LanguageItem
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.LanguageNames

/**
 * A container for info about the library to be displayed on the settings menu.
 * Holds the current state ([showDownloaded] & [languagePreferences]).
 * Holds list of other data to display as well ([availableLanguages]).
 */

class LibraryOptions(val showDownloaded: Boolean,
                              val languagePreferences: Set<String>,
                              val availableLanguages: Set<String>?) : BaseObservable(), Parcelable {

    /**
     * Builds a list of languages to display in the language menu.
     *
     * @return list of language objects formatted for UI display
     */
    internal fun buildLanguageItems(resources: Resources): List<LanguageItem> {
        val items = ArrayList<LanguageItem>()
        // A null availableLanguages yields an empty list. Items follow the set's iteration order,
        // which is insertion order for sets rebuilt from a parcel.
        availableLanguages?.forEach { languageCode ->
            if (Library.ALL_LANGUAGES == languageCode) {
                // The default code is shown with the "all languages" label rather than a language
                // name. Its checked state still comes from languagePreferences.
                items.add(LanguageItem(Library.ALL_LANGUAGES,
                        resources.getString(R.string.all_language_option),
                        languagePreferences.contains(Library.ALL_LANGUAGES)))
            } else {
                items.add(LanguageItem(languageCode,
                        LanguageNames.formatLanguageName(languageCode),
                        languagePreferences.contains(languageCode)))
            }
        }
        return items
    }

    /**
     * Implementation of parcelable interface that writes data to parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Boolean is written as 1 or 0. The reader treats any nonzero int as true.
        dest.writeInt(if (showDownloaded) 1 else 0)

        // The count goes first so the reader knows how many strings follow. Field order here must
        // match createFromParcel exactly.
        dest.writeInt(languagePreferences.size)
        languagePreferences.forEach { item -> dest.writeString(item) }

        // A 0/1 marker keeps null apart from an empty set. Without it, a null set would come back
        // as an empty one.
        if (availableLanguages == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(availableLanguages.size)
            availableLanguages.forEach { item -> dest.writeString(item) }
        }
    }

    /**
     * Default parcelable interface methods.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Parcelable creator that rebuilds library options from a parcel.
         */
        @JvmField val CREATOR: Parcelable.Creator<LibraryOptions> = object : Parcelable.Creator<LibraryOptions> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(`in`: Parcel): LibraryOptions {
                val showDownloads = `in`.readInt() != 0
                val prefLength = `in`.readInt()
                // LinkedHashSet keeps the order the strings were written in. The initial capacity
                // is only a hint, so a count of 0 is fine.
                val prefs = LinkedHashSet<String?>(prefLength)
                for (i in 0 until prefLength) {
                    prefs.add(`in`.readString())
                }

                val availableLanguages: LinkedHashSet<String?>?
                if (`in`.readInt() == 0) {
                    availableLanguages = null
                } else {
                    val languageLength = `in`.readInt()
                    availableLanguages = LinkedHashSet<String?>(languageLength)
                    for (i in 0 until languageLength) {
                        availableLanguages.add(`in`.readString())
                    }
                }
                // Both casts are unchecked, because generic element types are erased at runtime.
                return LibraryOptions(showDownloads, prefs as Set<String>, availableLanguages as Set<String>?)
            }

            override fun newArray(size: Int): Array<LibraryOptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
