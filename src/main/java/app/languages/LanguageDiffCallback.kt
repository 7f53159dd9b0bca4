/*
 * Tells DiffUtil how LanguageItem lists differ: an item's identity is its language code plus its
 * selected flag, so toggling selection counts as a different item rather than a content change.
 */
package app.languages

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.android.LanguageItem

class LanguageDiffCallback : DiffUtil.ItemCallback<LanguageItem>() {
    override fun areItemsTheSame(oldItem: LanguageItem, newItem: LanguageItem): Boolean {
        return oldItem.languageCode == newItem.languageCode && oldItem.selected == newItem.selected
    }

    override fun areContentsTheSame(oldItem: LanguageItem, newItem: LanguageItem): Boolean {
        return oldItem == newItem
    }
}
