package app.library

import com.dalnotix.android.LanguageItem

/** Takes the picks of the library's language list and of its download option. */
interface LanguageSelectionListener {
    fun onLanguageSelected(languageItem: LanguageItem, adapterPosition: Int)

    fun setDownloadedOnly(downloadedOnly: Boolean)
}
