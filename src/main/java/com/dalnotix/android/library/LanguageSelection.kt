/*
 * Two selection states for the language menu: every language selected with its preference codes,
 * or one language item at an adapter position.
 */
package com.dalnotix.android.library

import com.dalnotix.android.LanguageItem

sealed class LanguageSelection {

    internal data class AllLanguagesSelected(val languagePreferences : MutableSet<String>): LanguageSelection()

    internal data class LanguageSelected(val languageItem: LanguageItem, val adapterPosition: Int, val allLanguagesChecked: Boolean) : LanguageSelection() {}
}
