/*
 * Provides the view holder for one checkable language row and is built only through create. bind
 * copies the item's name and selection into the row and sets a click handler. That handler reports
 * the item and its current adapter position to the listener, unless the row is stale or it is an
 * already-checked first row.
 */
package app.languages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LanguageListItemBinding
import app.library.LanguageSelectionListener
import com.dalnotix.android.LanguageItem

class LanguageViewHolder private constructor(private var binding: LanguageListItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(
            languageItem: LanguageItem,
            languageSelectionListener: LanguageSelectionListener?
    ) {
        binding.languageItem.text = languageItem.displayName
        binding.languageItem.isChecked = languageItem.selected
        // The lambda captures this languageItem, so a click reports whatever item was last bound
        // to this holder.
        binding.root.setOnClickListener { onItemClick(this, languageSelectionListener, languageItem, it) }
    }

    companion object {

        fun create(parent: ViewGroup): LanguageViewHolder {
            val binding = LanguageListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return LanguageViewHolder(binding)
        }

        /**
         * Reads the position at click time rather than at bind time, since rows can move after
         * binding.
         */
        private fun onItemClick(holder: LanguageViewHolder, languageSelectionListener: LanguageSelectionListener?, languageItem: LanguageItem, view: View) {
            val adapterPosition = holder.bindingAdapterPosition
            // NO_POSITION means the holder is not currently tied to an adapter position, so the
            // click is dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            // Tapping the first option while it is already checked does nothing.
            if (adapterPosition == 0 && (view as CheckedTextView).isChecked) {
                return
            }
            languageSelectionListener?.onLanguageSelected(languageItem, adapterPosition)
        }
    }
}
