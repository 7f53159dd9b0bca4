/*
 * Feeds the library list from LibraryViewModel, with the playing bundle taken from AudioViewModel.
 * The list has a fixed header in one of two settings layouts, a filter footer and one title cell
 * per item. createDataViewHolder picks the layout by view type, and bindDataItem fills it
 * according to the same view type. When the header is bound, onFixedHeaderBound reopens whichever
 * settings menu settingsSourceLiveData names, anchored to that header's button.
 */
package app.library

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import app.databinding.FilteredBooksFooterBinding
import app.databinding.LibrarySettingsBinding
import app.databinding.LibrarySettingsBinding2
import app.liveview.AudioViewModel
import com.dalnotix.android.axis.R
import com.dalnotix.android.library.LibraryViewModel
import com.dalnotix.android.utils.ViewType
import com.dalnotix.android.view.LibraryItemView
import com.dalnotix.android.view.RecyclerWithHeaderAndFooter

class LibraryAdapter(
    context: Context,
    private val cellActionListener: LibraryItemView.LibraryItemActionListener,
    private val settingsHandlers: LibraryHeaderActionListener,
    private val newSettingsHandlers: LibraryOptionsListener,
    private val libraryViewModel: LibraryViewModel,
    private val audioViewModel: AudioViewModel
) : RecyclerWithHeaderAndFooter.HeaderFooterAdapter(context) {

    /**
     * Height in pixels of the header, updated on every layout of either header variant; it stays 0
     * until a header has been laid out.
     */
    var headerHeight = 0
        private set

    override fun getDataCount(): Int = libraryViewModel.titleCount

    /**
     * Grid mode is reported exactly when the view model says the library is offline.
     */
    override fun isGrid(): Boolean = libraryViewModel.isLibraryOffline

    override fun bindDataItem(viewHolder: RecyclerWithHeaderAndFooter.HeaderFooterViewHolder, position: Int) {
        when {
            viewHolder.itemViewType == ViewType.VIEW_TYPE_FIXED_HEADER.ordinal -> {
                viewHolder.bindVariantItem(libraryViewModel, settingsHandlers)
            }
            viewHolder.itemViewType == ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal -> {
                viewHolder.bindShelfItem(libraryViewModel, newSettingsHandlers)
            }
            viewHolder.itemViewType == ViewType.VIEW_TYPE_FOOTER.ordinal -> {
                // A null flag counts as disabled. libraryStateLiveData must already hold a value,
                // or the !! below throws.
                val isFeatureEnabled = libraryViewModel.collectionFilterFeatureLiveData.value
                val footerModel = libraryViewModel.libraryStateLiveData.value!!.footerData
                viewHolder.bindSelectableItem(footerModel, isFeatureEnabled == true)
            }
            else -> {
                // The playing bundle id is read on each bind and passed with the position, so the
                // view model builds the cell data for that row.
                val currentBundleId = audioViewModel.getPlayingBundleId()
                val cellData = libraryViewModel.getCellCache(position, currentBundleId)
                val libraryItemView = viewHolder.itemView as LibraryItemView
                // Listener and position are set on every bind because recycled views keep values
                // from the row they showed before.
                libraryItemView.setActionListener(cellActionListener)
                libraryItemView.itemPos = position
                libraryItemView.setup(cellData)
            }
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerWithHeaderAndFooter.HeaderFooterViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when {
            viewType == ViewType.VIEW_TYPE_FIXED_HEADER.ordinal -> {
                val binding = LibrarySettingsBinding2.inflate(layoutInflater, parent, false)
                // headerHeight holds whichever header variant was laid out last; both branches
                // overwrite it.
                binding.root.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> headerHeight = v.height }
                RecyclerWithHeaderAndFooter.HeaderFooterViewHolder(binding)
            }
            viewType == ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal -> {
                val binding = LibrarySettingsBinding.inflate(layoutInflater, parent, false)
                binding.root.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> headerHeight = v.height }
                RecyclerWithHeaderAndFooter.HeaderFooterViewHolder(binding)
            }
            viewType == ViewType.VIEW_TYPE_FOOTER.ordinal -> {
                val footerBinding = FilteredBooksFooterBinding.inflate(layoutInflater, parent, false)
                RecyclerWithHeaderAndFooter.HeaderFooterViewHolder(footerBinding)
            }
            // Grid cells and list rows share LibraryCellViewHolder and differ only in the inflated
            // layout.
            viewType == ViewType.VIEW_TYPE_GRID_ITEM.ordinal -> {
                val view = layoutInflater.inflate(R.layout.library_gridview_cell, parent, false)
                LibraryCellViewHolder(view)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.library_listview_item, parent, false)
                LibraryCellViewHolder(view)
            }
        }
    }

    override fun onFixedHeaderBound(viewHolder: RecyclerWithHeaderAndFooter.HeaderFooterViewHolder) {
        // With no pending menu source there is nothing to reopen.
        val libraryStateOpen =
            libraryViewModel.settingsSourceLiveData.value ?: return

        var languageButton: ImageButton? = null
        var isNewStyleLibrarySettings = false
        val sortButton: ImageButton?
        val librarySettingsButton: ImageButton?
        val downloadButton: ImageButton?

        when {
            viewHolder.itemViewType == ViewType.VIEW_TYPE_FIXED_HEADER.ordinal -> {
                // A null binding ends the call, while a binding of another type would throw on the
                // cast.
                val configOptions = (viewHolder.binding as LibrarySettingsBinding2? ?: return).configurationOptions
                sortButton = configOptions.thirdButton
                librarySettingsButton = configOptions.secondButton
                downloadButton = null
            }
            viewHolder.itemViewType == ViewType.VIEW_TYPE_NEW_FIXED_HEADER.ordinal -> {
                // The new header maps sort, download and language to its play, previous and next
                // buttons, and it has no library settings button.
                val configOptions = (viewHolder.binding as LibrarySettingsBinding? ?: return).configOptions
                sortButton = configOptions.playButton
                downloadButton = configOptions.previousButton
                languageButton = configOptions.nextButton
                isNewStyleLibrarySettings = true
                librarySettingsButton = null
            }
            else -> {
                librarySettingsButton = null
                sortButton = null
                downloadButton = null
            }
        }

        // Each key needs the header variant that has its button. Language and download exist only
        // in the new header and librarySettings only in the old, so a mismatch throws on !!.
        // Unknown keys do nothing.
        when (libraryStateOpen) {
            "languageSettingsOpened" -> {
                newSettingsHandlers.onLanguageSelected(
                    languageButton!!,
                    true
                )
            }
            "downloadSettingsOpened" -> {
                newSettingsHandlers.onDownloadSelected(
                    downloadButton!!,
                    true
                )
            }
            "librarySettingsOpened" -> {
                settingsHandlers.onSettingsRequested(librarySettingsButton!!, true)
            }
            "sortSettingsOpened" -> {
                // Sort exists in both headers, so the handler is chosen by which variant was
                // bound.
                if (isNewStyleLibrarySettings) {
                    newSettingsHandlers.onSortSelected(sortButton!!, true)
                } else {
                    settingsHandlers.onSortRequested(sortButton!!, true)
                }
            }
            else -> { /* nothing to do here */
            }
        }
    }

    /**
     * Read from the view model on each access rather than cached.
     */
    val isLibraryEmpty: Boolean
        get() = libraryViewModel.isTitleListEmpty
}
