/*
 * Provides a PopupWindow that shows a checkable list of languages in a RecyclerView. Construction
 * inflates the layout, attaches a LanguageAdapter wired to the given listener, and fills it from
 * tabletSettings.buildLanguageItems. Later, callers replace the whole list with refreshLanguages
 * or submitItems, or redraw single rows with updateItem and setAllOptionChecked. All of these rely
 * on the adapter created in initView, which the init block runs.
 */
package app.languages

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LanguageSettingsBinding
import app.library.LanguageSelectionListener
import com.dalnotix.android.LanguageItem
import com.dalnotix.android.axis.R
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryOptions
import com.dalnotix.android.utils.LanguageNames

class LanguagePopup(
        private val context: Context,
        private val tabletSettings: LibraryOptions,
        private val libraryOptionsListener: LanguageSelectionListener
) : PopupWindow(context) {

    private var binding: LanguageSettingsBinding? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var languageAdapter: LanguageAdapter

    init {
        initView()
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        val layoutInflater = LayoutInflater.from(context)
        val binding = LanguageSettingsBinding.inflate(layoutInflater, null, false)
        this.binding = binding

        recyclerView = binding.languageRecyclerView
        languageAdapter = LanguageAdapter().apply {
            setListener(libraryOptionsListener)
        }

        languageAdapter.submitList(tabletSettings.buildLanguageItems(context.resources))

        recyclerView.adapter = languageAdapter

        contentView = binding.root
    }

    /**
     * Makes one item per entry of adapterOptions, in its iteration order. The ALL_LANGUAGES entry
     * gets the localized all-languages label and every other code gets a formatted name. Each item
     * is selected if its code is in languagePreferences. For example, options {ALL_LANGUAGES,
     * "de"} with preferences {"de"} give an unchecked all-languages row followed by a checked "de"
     * row.
     */
    fun buildItems(resources: Resources, languagePreferences: Set<String>, adapterOptions: Set<String>): MutableList<LanguageItem> {
        val items = mutableListOf<LanguageItem>()
        for (supportedLanguage in adapterOptions) {
            if (Library.ALL_LANGUAGES == supportedLanguage) {
                items.add(LanguageItem(Library.ALL_LANGUAGES, resources.getString(R.string.all_language_option), languagePreferences.contains(Library.ALL_LANGUAGES)))
            } else {
                items.add(LanguageItem(supportedLanguage, LanguageNames.formatLanguageName(supportedLanguage), languagePreferences.contains(supportedLanguage)))
            }
        }
        return items
    }

    fun scrollToTop() {
        // Safe calls make this a no-op if the binding was never set.
        binding?.scrollView?.scrollTo(0, 0)
    }

    fun refreshLanguages(tabletSettings: LibraryOptions) {
        languageAdapter.submitList(tabletSettings.buildLanguageItems(context.resources))
        // The full rebind makes rows redraw even when the diff finds nothing to change.
        languageAdapter.notifyDataSetChanged()
    }

    fun submitItems(adapterItems: MutableList<LanguageItem>) {
        languageAdapter.submitList(adapterItems)
        // ListAdapter ignores a submitList of the list instance it already holds, so this forced
        // rebind is what redraws items that callers changed in place.
        languageAdapter.notifyDataSetChanged()
    }

    fun updateItem(position: Int, item: LanguageItem) {
        // The adapter only overrides the two-argument onBindViewHolder, so the row rebinds from
        // currentList and the payload is not read. position must be a valid index.
        languageAdapter.notifyItemChanged(position, item)
    }

    fun setAllOptionChecked(checked: Boolean) {
        // Expects row 0 to be the all-languages option and throws if the list is empty. The item
        // is changed in place rather than replaced by submitting a new list.
        val item = languageAdapter.currentList[0]
        item.selected = checked
        languageAdapter.notifyItemChanged(0, item)
    }
}
