/*
 * Holds one language option with a mutable selected flag. Equality and hashing cover the code, the
 * display name and the selection together.
 */
package com.dalnotix.android

class LanguageItem(
    @JvmField val languageCode: String,
    @JvmField val displayName: String?
) {
    @JvmField var selected: Boolean = false

    /**
     * Lets callers set the selection in one call, since selected otherwise starts false.
     */
    constructor(languageCode: String, displayName: String?, selected: Boolean) : this(languageCode, displayName) {
        this.selected = selected
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LanguageItem
        if (languageCode != other.languageCode) return false
        if (displayName != other.displayName) return false
        return selected == other.selected
    }

    /**
     * A null displayName adds 0, and flipping selected changes the hash.
     */
    override fun hashCode(): Int {
        var result = languageCode.hashCode()
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + selected.hashCode()
        return result
    }
}
