/*
 * Shows LanguageItem rows in LanguageViewHolder views through a ListAdapter that diffs with
 * LanguageDiffCallback. The listener is handed to each holder only when it is bound, so a new
 * listener reaches only rows bound later.
 */
package app.languages

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.library.LanguageSelectionListener
import com.dalnotix.android.LanguageItem

class LanguageAdapter : ListAdapter<LanguageItem, LanguageViewHolder>(LanguageDiffCallback()) {

    private var listener: LanguageSelectionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val tocEntry = getItem(position)!!
        holder.bind(tocEntry, listener)
    }

    fun setListener(listener: LanguageSelectionListener?) {
        this.listener = listener
    }
}
