/*
 * Shows a bottom sheet whose layout and behaviour depend on a menu type: download options, sort
 * options, or a language list. The menu type is read in onCreateView, from saved state or from the
 * arguments. onCreateView inflates the matching binding, and onViewCreated fills it through
 * setupContent, so both must run in that order. The sheet then listens to two view model streams:
 * menu entries dismiss the sheet, and language selections update the list adapter. The adapter
 * exists only for the language menu, so every adapter call assumes that menu is showing.
 */
package com.dalnotix.android

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.databinding.DownloadSettingsViewBinding
import app.databinding.LanguageSettingsBinding
import app.databinding.LibrarySortViewBinding
import app.languages.LanguageAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnotix.android.axis.R
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LanguageSelection
import com.dalnotix.android.library.LibrarySelectionMenuType
import com.dalnotix.android.library.LibrarySort
import com.dalnotix.android.library.LibraryViewModel
import com.dalnotix.android.library.MenuEntry
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.LanguageNames

/** Creates a modal bottom sheet with a menu of download or sort options, or a tappable language list. */
class LibraryOptionsSheet : BottomSheetDialogFragment() {
    /**
     * The bundle passed in must hold the menu type under "libraryOptionsMenuType", which
     * onCreateView reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): LibraryOptionsSheet {
            val sheet = LibraryOptionsSheet()
            sheet.arguments = bundle
            return sheet
        }
    }

    /**
     * Cleared to null when a menu entry arrives, so a dismissed sheet saves no type and
     * setupContent does nothing.
     */
    private var menuType: LibrarySelectionMenuType? = null
    val viewModel: LibraryViewModel by activityViewModels()

    /**
     * Holds one of three generated binding types, and setupContent casts it back by menuType, so
     * the two must always match.
     */
    private lateinit var binding: ViewBinding

    // Only set for the language menu.
    private var recyclerView: RecyclerView? = null
    private var adapter: LanguageAdapter? = null

    /**
     * Runs from onViewCreated, after onCreateView has set binding and menuType. Download and sort
     * layouts get their data binding variables from the view model; the language menu builds its
     * list from the current library options.
     */
    private fun setupContent() {
        when (menuType) {
            LibrarySelectionMenuType.DOWNLOAD -> {
                val s = binding as DownloadSettingsViewBinding
                s.setLibraryOptions(viewModel.getDownloadOptions())
                s.setViewModel(viewModel)
            }
            LibrarySelectionMenuType.SORT -> {
                val s = binding as LibrarySortViewBinding
                // The current sort key is wrapped in a LibrarySort for the layout to bind.
                s.setSort(LibrarySort(viewModel.getCurrentSortKey()))
                s.setModel(viewModel)
            }
            LibrarySelectionMenuType.LANGUAGE -> {
                val languageSettingsBinding = binding as LanguageSettingsBinding
                recyclerView = languageSettingsBinding.languageRecyclerView

                adapter = LanguageAdapter()
                // Taps on language rows go to the view model, which answers through
                // languageSelections.
                adapter!!.setListener(viewModel)

                val libraryOptions = viewModel.getCurrentLibraryOptions()
                val items = libraryOptions.buildLanguageItems(
                    requireContext().resources
                )
                adapter!!.submitList(items)
                recyclerView!!.setAdapter(adapter)
            }
            null -> Unit
        }
    }

    /**
     * Passes the item as a payload, so only that row rebinds, and only in the language menu.
     */
    fun refreshItem(adapterPosition: Int, item: LanguageItem) {
        adapter!!.notifyItemChanged(adapterPosition, item)
    }

    /**
     * Changes the first item's selected flag in place, then rebinds row 0; this throws if the list
     * is empty.
     */
    fun setFirstItemChecked(enabled: Boolean) {
        val allItems = adapter!!.currentList
        val first = allItems[0]
        first.selected = enabled
        adapter!!.notifyItemChanged(0, first)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling by back press or an outside tap is reported to the view model only for the
        // language menu.
        if (menuType == LibrarySelectionMenuType.LANGUAGE) {
            viewModel.onLanguageSheetCancelled()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Saved state takes precedence over arguments, so a recreated sheet keeps the same menu
        // type.
        if (savedInstanceState != null) {
            menuType = savedInstanceState.getParcelable<Parcelable>("libraryOptionsMenuType")!!
                as LibrarySelectionMenuType
        } else {
            menuType = arguments?.get("libraryOptionsMenuType")
                as LibrarySelectionMenuType
        }
        // If no menu type was found, this throws.
        binding = when (menuType!!) {
            LibrarySelectionMenuType.DOWNLOAD -> DownloadSettingsViewBinding.inflate(
                inflater,
                container,
                false
            )
            LibrarySelectionMenuType.SORT -> LibrarySortViewBinding.inflate(
                inflater,
                container,
                false
            )
            LibrarySelectionMenuType.LANGUAGE -> LanguageSettingsBinding.inflate(
                inflater,
                container,
                false
            )
        }

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        menuType?.let {
            outState.putParcelable("libraryOptionsMenuType", it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupContent()

        // A flagged entry is confirmed before dismissal, and menuType is cleared so nothing is
        // saved afterwards.
        viewModel.menuEntries.observe(this, EventObserver { menuEntry: MenuEntry ->
            if (menuEntry.flagged) {
                viewModel.onMenuEntryConfirmed()
            }
            menuType = null
            dismiss()
        })

        viewModel.languageSelections.observe(this, EventObserver { languageSelection ->
            when (languageSelection) {
                is LanguageSelection.AllLanguagesSelected -> {
                    adapter!!.submitList(
                        buildLanguageItems(
                            resources,
                            languageSelection.languagePreferences
                        )
                    ) {
                        // The submitList callback runs only after the new list is committed, so
                        // row 0 here is from the rebuilt list.
                        this.setFirstItemChecked(true)
                        adapter!!.notifyDataSetChanged()
                    }
                }
                is LanguageSelection.LanguageSelected -> {
                    // A single toggle can change the state of the first row as well, so both rows
                    // are refreshed.
                    this.setFirstItemChecked(languageSelection.allLanguagesChecked)
                    this.refreshItem(languageSelection.adapterPosition, languageSelection.languageItem)
                }
            }
        })
    }

    /**
     * Gives one item per available language code, in the same order, marked selected when its code
     * is in languagePreferences. For example, codes [ALL_LANGUAGES, "en"] with preferences {"en"}
     * give an unselected "all" row and a selected "en" row.
     */
    fun buildLanguageItems(
        resources: Resources,
        languagePreferences: Set<String>
    ): List<LanguageItem> {
        val items = mutableListOf<LanguageItem>()
        for (code in viewModel.availableLanguages) {
            if (Library.ALL_LANGUAGES == code) {
                items.add(
                    LanguageItem(
                        Library.ALL_LANGUAGES,
                        resources.getString(R.string.all_language_option),
                        languagePreferences.contains(Library.ALL_LANGUAGES)
                    )
                )
                continue
            }
            items.add(
                LanguageItem(
                    code,
                    LanguageNames.formatLanguageName(code),
                    languagePreferences.contains(code)
                )
            )
        }
        return items
    }
}
