/*
 * Keeps the library tab's choices in the user's preferences store and turns each change into a new
 * title query. Setters write the preference first, then refreshTitles queries the library, builds
 * titleOrder (display position to cursor row) and an empty cell cache of the same size, and posts
 * the cursor and the LibraryState. Cells are built lazily when getCellCache asks for them. Results
 * of menus and language picks go to either the popup's or the sheet's one-shot LiveData, chosen by
 * settingsSourceLiveData. Setting a LiveData value needs the main thread, and init already does
 * so.
 */
package com.dalnotix.android.library

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map as mapLive
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.library.AskDalnotixLibraryState
import app.library.CellCache
import app.library.FooterMessageModel
import app.library.LanguageSelectionListener
import app.library.LibraryFilter
import app.library.OpenCollectionEvent
import app.library.PollySettings
import app.library.observeDownloads
import app.sync.CsoType
import app.sync.ScopeType
import com.dalnotix.android.AppServices
import com.dalnotix.android.LanguageItem
import com.dalnotix.android.TitleIndex
import com.dalnotix.android.axis.R
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.utils.LanguageNames
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.OrgUtils
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.android.view.LibraryItemView
import com.dalnotix.s9object.Bundle
import com.dalnotix.s9object.Cso
import com.dalnotix.s9object.CollectionResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import graph.GraphCursor
import graph.GraphNode
import graph.Key
import kotlinx.coroutines.flow.map
import java.io.File
import java.text.Collator
import java.util.Date

/**
 * State of the library tab: the title list as the user's sort, download, language and collection
 * choices filter it, the cells' cached data, and the one-shot events the library screen and its
 * option menus react to. Activity-scoped, so the fragment, its option sheets and dialogs share it.
 */
class LibraryViewModel(application: Application) : AndroidViewModel(application),
    LanguageSelectionListener, LibraryListener {

    private val services = AppServices.getInstance()
    private val libraryManager: LibraryManager = services.libraryManager
    private val library: Library = libraryManager.library
    /**
     * A getter, so every read goes to the store of the current apiSession rather than to one
     * caught at construction.
     */
    private val preferences get() = services.apiSession.preferencesStore
    private val gson = Gson()

    /**
     * Starts as the default locale's collator; setCollator replaces it for the next title sort.
     */
    private var collator: Collator = Collator.getInstance()
    /**
     * When null, the "title" symbol is looked up in the library store on each use.
     */
    private var titleKey: Key? = null
    /**
     * When null, the "s9id" symbol is looked up in the library store on each use.
     */
    private var s9idKey: Key? = null
    private var habitatUser = false
    private var collectionVisible = false
    private var askDalnotixState: AskDalnotixLibraryState? = null
    private var pollySettings: PollySettings? = null
    /**
     * Set by setItemSelected; getCellCache marks a cell as playing only when its bundle is this
     * one.
     */
    private var selectedBundleId: String? = null
    /**
     * Starts true, so a first setInternetConnection(true) posts no loadingEvent, while a first
     * false does.
     */
    private var internetConnection = true

    /** The languages being picked in the open language list; saved with each pick. */
    private val languagePreferences: MutableSet<String> = LinkedHashSet(savedLanguages())

    /** Display position to cursor row, in the order the grid shows the titles. */
    private var titleOrder: List<Int> = emptyList()

    /** One cell cache per display position, filled as the cells are bound. */
    var titleItems: Array<CellCache?> = emptyArray()
        /**
         * Replaced as a whole by refreshTitles and the settings setters; single slots are set or
         * cleared by the cell methods below.
         */
        private set

    /** The collections of the strip, ranked; the same list the library state hands on. */
    val collectionItems: MutableList<CollectionResult> = ArrayList()

    val libraryStateLiveData = MutableLiveData<LibraryState>()
    val titleArrayLiveData = MutableLiveData<GraphCursor?>()
    val libraryOptionsLiveData = MutableLiveData<LibraryOptions>()
    /**
     * Read once from the preferences at construction; onLibraryResumed brings it back in step when
     * the preference changes elsewhere.
     */
    val layoutModeLiveData = MutableLiveData(preferences.showTitlesAsGrid)
    val collectionFilterFeatureLiveData = MutableLiveData(OrgUtils.isCollectionFilterEnabled(application))
    val settingsSourceLiveData = MutableLiveData<String?>()
    /**
     * Holds the last value given to setInternetConnection, starting true.
     */
    val loadingLiveData = MutableLiveData(true)
    /**
     * -1 means no collection is selected.
     */
    val selectedIndexLiveData = MutableLiveData(-1)
    val showCollectionAllDialogLiveData = MutableLiveData(false)
    /**
     * Null means no grid range is saved.
     */
    val pendingScrollLiveData = MutableLiveData<Pair<Int, Int>?>()
    val pendingIndexLiveData = MutableLiveData(-1)
    val pendingBundleIdLiveData = MutableLiveData<String?>()

    /**
     * asLiveData collects the flow only while the LiveData has active observers; each value is
     * wrapped so that it is handled once.
     */
    val libraryUpdateEvent: LiveData<OneShotValue<UpdateState>> =
        libraryUpdates(libraryManager).map { OneShotValue(it.toUpdateState()) }.asLiveData()
    val downloadEvents = observeDownloads(libraryManager).map { OneShotValue(it) }.asLiveData()
    val contentUpdateEvent = contentUpdates(libraryManager).map { OneShotValue(it) }.asLiveData()
    /** The sync rebuilt the library's indexes: the collections it saved are read again before the titles. */
    val refreshEvent: LiveData<OneShotValue<Unit>> = LibraryChangeLiveData(libraryManager).mapLive { reloadCollections(); it }
    /**
     * Each deleted bundle id becomes the notification key built with a null second part; equal
     * keys collapse in the set.
     */
    val cancelNotificationsEvent: LiveData<OneShotValue<Set<String>>> =
        DeletedBundlesLiveData(libraryManager).mapLive { ids ->
            OneShotValue(ids.map { NotificationKeys.buildNotificationKey(it, null) }.toSet())
        }
    val openCollectionEvent = MutableLiveData<OneShotValue<OpenCollectionEvent>>()
    val downloadModeToggleEvent = MutableLiveData<OneShotValue<Unit>>()
    val menuActionEvent = MutableLiveData<OneShotValue<MenuEntry>>()
    val menuEntries = MutableLiveData<OneShotValue<MenuEntry>>()
    val layoutChangedEvent = MutableLiveData<OneShotValue<SimpleState>>()
    val loadingEvent = MutableLiveData<OneShotValue<FlagState>>()
    val languageDialogEvent = MutableLiveData<OneShotValue<Unit>>()
    /**
     * Used while the language list was opened from the library settings; languageSelections is
     * used otherwise.
     */
    val languageSelectionEvent = MutableLiveData<OneShotValue<LanguageSelection>>()
    val languageSelections = MutableLiveData<OneShotValue<LanguageSelection>>()
    val dismissPopupEvent = MutableLiveData<OneShotValue<Unit>>()

    init {
        // Collections are read before the options are posted; the title list stays empty until
        // refreshTitles is first called.
        reloadCollections()
        postOptions()
    }

    private fun LibraryUpdateEvent.toUpdateState(): UpdateState = when (this) {
        LibraryUpdateEvent.Started -> UpdateState.Pending
        LibraryUpdateEvent.Updated -> UpdateState.Ready
        LibraryUpdateEvent.Finished -> UpdateState.Idle
        is LibraryUpdateEvent.Failed -> UpdateState.Failed(e)
    }

    // Sort, layout, download and language choices (kept in the user's PreferencesStore)

    val sortMode: Library.SortField2 get() = preferences.libraryTitleSortKey

    fun getCurrentSortKey(): Library.SortField2 = sortMode

    /** The library settings' "show as grid" choice. */
    val isLibraryOffline: Boolean get() = preferences.showTitlesAsGrid

    val isDownloadedOnly: Boolean get() = preferences.showDownloadedTitles

    val isTwoPane: Boolean get() = ScreenLayoutUtils.isTabletLayout(getApplication())

    /** Every language of the library, led by the all-languages option. */
    val availableLanguages: Set<String>
        get() = LinkedHashSet<String>().apply {
            // The LinkedHashSet keeps insertion order, so the all-languages entry leads and the
            // others follow in plain string order, not collator order. For example languages fr
            // and en give [all, en, fr]; if the library also lists the all-languages value, the
            // set keeps one copy.
            add(Library.ALL_LANGUAGES)
            library.languages.map { it as String }.sorted().forEach { add(it) }
        }

    val languageSet: Set<String> get() = availableLanguages

    /**
     * An empty or missing JSON value, a stored JSON null or a parsed empty set each give the
     * all-languages set; JSON that Gson can't parse throws.
     */
    private fun savedLanguages(): Set<String> {
        val json = preferences.filterLanguageArray
        val saved: Set<String>? = if (json.isNullOrEmpty()) null
            else gson.fromJson(json, object : TypeToken<Set<String>>() {}.type)
        return if (saved.isNullOrEmpty()) setOf(Library.ALL_LANGUAGES) else saved
    }

    /**
     * Copies the live language set, so later picks don't change options that were already posted.
     */
    fun getCurrentLibraryOptions() = LibraryOptions(isDownloadedOnly, LinkedHashSet(languagePreferences), availableLanguages)

    fun getLibraryOptions() = getCurrentLibraryOptions()

    fun getDownloadOptions() = getCurrentLibraryOptions()

    private fun postOptions() {
        // Sets the value directly, so it must be called on the main thread.
        libraryOptionsLiveData.value = getCurrentLibraryOptions()
    }

    fun setCollator(collator: Collator) {
        this.collator = collator
    }

    fun setTitleKey(key: Key?) {
        titleKey = key
    }

    fun setS9idKey(key: Key?) {
        s9idKey = key
    }

    /** Sort picked in the sort list. */
    override fun onLibraryChanged(libraryMode: Library.SortField2) {
        // Compared before the preference is written; after the write the two would always match
        // and the checked entry would never be posted.
        val changed = libraryMode != sortMode
        preferences.libraryTitleSortKey = libraryMode
        refreshTitles()
        postMenuEntry(if (changed) MenuEntry.CheckedSortMenu else MenuEntry.SortMenu)
    }

    /** Downloaded-only picked in the download list. */
    override fun setDownloadedOnly(downloadedOnly: Boolean) {
        // Written first so that postOptions reads the new value; the titles are not queried again
        // here.
        preferences.showDownloadedTitles = downloadedOnly
        postOptions()
        downloadModeToggleEvent.value = OneShotValue(Unit)
        postMenuEntry(MenuEntry.DownloadMenu)
    }

    /**
     * A pick in the language list. The all-languages row excludes single languages, and dropping
     * the last single language falls back to all. Each pick filters the titles at once.
     */
    override fun onLanguageSelected(languageItem: LanguageItem, adapterPosition: Int) {
        // Example: with {all} saved, tapping an unselected fr removes all, flips fr to selected
        // and gives {fr} and LanguageSelected. Tapping fr again flips it back, empties the set,
        // puts all back and gives AllLanguagesSelected. AllLanguagesSelected holds the live set,
        // not a copy.
        val all = Library.ALL_LANGUAGES
        val selection: LanguageSelection
        if (languageItem.languageCode == all) {
            languagePreferences.clear()
            languagePreferences.add(all)
            selection = LanguageSelection.AllLanguagesSelected(languagePreferences)
        } else {
            languagePreferences.remove(all)
            languageItem.selected = !languageItem.selected
            if (languageItem.selected) languagePreferences.add(languageItem.languageCode)
            else languagePreferences.remove(languageItem.languageCode)
            selection = if (languagePreferences.isEmpty()) {
                languagePreferences.add(all)
                LanguageSelection.AllLanguagesSelected(languagePreferences)
            } else {
                LanguageSelection.LanguageSelected(languageItem, adapterPosition, false)
            }
        }
        // Each pick is stored and the titles are queried again at once, so there is nothing left
        // to save when the list closes.
        storeLanguages(languagePreferences)
        val target = if (settingsSourceLiveData.value == "languageSettingsOpened") languageSelectionEvent else languageSelections
        target.value = OneShotValue(selection)
    }

    /**
     * refreshTitles reads languagePreferences, not the argument, so both must already hold the
     * same languages.
     */
    private fun storeLanguages(languages: Set<String>) {
        preferences.filterLanguageArray = gson.toJson(languages)
        postOptions()
        refreshTitles()
    }

    /** Languages chosen in the language dialog. */
    fun saveLanguageSet(languages: Set<String>) {
        // An empty set from the dialog becomes the all-languages set before it is stored.
        languagePreferences.clear()
        languagePreferences.addAll(languages)
        ensureDefaultLanguage()
        storeLanguages(LinkedHashSet(languagePreferences))
    }

    /**
     * Posts options only when it changed the set.
     */
    fun ensureDefaultLanguage() {
        if (languagePreferences.isEmpty()) {
            languagePreferences.add(Library.ALL_LANGUAGES)
            postOptions()
        }
    }

    /** Starts a language list from the saved choice. */
    fun resetLanguageSelection() {
        // Rebuilds the live set from the stored JSON, dropping any change made since the last
        // store.
        languagePreferences.clear()
        languagePreferences.addAll(savedLanguages())
        postOptions()
    }

    /** The language list closed: its picks are saved already, so only the open state goes. */
    fun restoreLanguageSelection() {
        ensureDefaultLanguage()
        settingsSourceLiveData.value = null
    }

    fun onLanguageSheetCancelled() = restoreLanguageSelection()

    /** Sends a menu's result to the tablet popup that is open, else to the phone's option sheet. */
    private fun postMenuEntry(entry: MenuEntry) {
        // A non-null settings source means the tablet popup is open.
        val target = if (settingsSourceLiveData.value != null) menuActionEvent else menuEntries
        target.value = OneShotValue(entry)
    }

    fun onMenuEntryConfirmed() {
        // Clears the pending index, the pending bundle id and the saved grid range.
        clearPendingState()
        clearLastGridPosition()
    }

    fun setSettingsSource(source: String?) {
        settingsSourceLiveData.value = source
    }

    fun resetSettingsState() = setSettingsSource(null)

    fun dismissLibrarySettings() = setSettingsSource(null)

    /** Reads back what the library settings screen may have changed meanwhile. */
    fun refreshStatus() {
        resetLanguageSelection()
        // Read again because the library settings screen may have changed the feature meanwhile.
        collectionFilterFeatureLiveData.value = OrgUtils.isCollectionFilterEnabled(getApplication())
    }

    fun onLibraryResumed() {
        val grid = preferences.showTitlesAsGrid
        // The event is posted only when the stored layout differs from the LiveData: First for
        // grid, Second for list.
        if (layoutModeLiveData.value != grid) {
            layoutModeLiveData.value = grid
            layoutChangedEvent.value = OneShotValue(if (grid) SimpleState.First else SimpleState.Second)
        }
    }

    /** The header's layout button: switches between grid and list and keeps the choice. */
    fun onFirstButtonClicked() {
        // The layout preference is flipped, then the same path as a resume posts the new layout
        // and its event.
        preferences.showTitlesAsGrid = !preferences.showTitlesAsGrid
        onLibraryResumed()
    }

    /** The header's language button. */
    fun requestRefresh() {
        languageDialogEvent.value = OneShotValue(Unit)
    }

    val isFavoritesOnly: Boolean get() = preferences.filterFavorites

    /** The all/favourites switch: true lists only the favourite titles. */
    fun setFilterEnabled(favoritesOnly: Boolean) {
        preferences.filterFavorites = favoritesOnly
        refreshTitles()
    }

    /** The collection strip above the titles: shown while the org has collections. */
    val visibility: Int get() = if (collectionVisible && collectionItems.isNotEmpty()) View.VISIBLE else View.GONE

    val title: String get() = getApplication<Application>().getString(R.string.collections_title)

    val footerVisibility: Int get() = visibility

    /**
     * The language filter is offered only with more than one language, and is switched off while
     * downloaded-only is on.
     */
    val isFilterFeatureEnabled: Boolean get() = library.languageCount > 1

    val isFilterEnabled: Boolean get() = isFilterFeatureEnabled && !isDownloadedOnly

    fun isLanguageSelectable(language: String) = library.languages.contains(language)

    fun setLanguageFilterVisible(visible: Boolean) {
        preferences.languagePromptShowing = visible
    }

    /**
     * Hidden while downloaded-only is on, or when the prompt preference is false.
     */
    fun shouldHideLanguagePrompt() = isDownloadedOnly || !preferences.languagePromptShowing

    // Collections

    val currentCollectionId: String get() = preferences.filterCollectionId ?: ""

    fun setCollectionId(collectionId: String) {
        // An empty id clears the selected index to -1; other ids leave the index to
        // selectCollectionIndex.
        preferences.filterCollectionId = collectionId
        if (collectionId.isEmpty()) selectedIndexLiveData.value = -1
    }

    fun reloadCollections() {
        // A null collections object gives an empty list; keys with no result are dropped, and the
        // key iterator is closed once read.
        val collections = library.collectionsObject?.keyIterator()?.let { keys ->
            (0 until keys.size()).mapNotNull { library.getCollectionResult(keys.get(it)) }.also { keys.close() }
        } ?: emptyList()
        // Filled in place because the same list object is handed to each LibraryState; sortedBy is
        // stable, so equal ranks keep key order.
        collectionItems.clear()
        collectionItems.addAll(collections.sortedBy { it.rank })
    }

    fun getCollectionResult(index: Int): CollectionResult? = collectionItems.getOrNull(index)

    fun selectCollectionIndex(index: Int) {
        selectedIndexLiveData.value = index
    }

    /** Leaves the open collection through the strip's animation. */
    fun clearCollection() {
        // Posts the selected index, or -1 when there is none.
        openCollectionEvent.value = OneShotValue(OpenCollectionEvent(selectedIndexLiveData.value ?: -1))
    }

    fun setAllCollectionsOpen(open: Boolean) {
        showCollectionAllDialogLiveData.value = open
    }

    fun setCollectionVisible(visible: Boolean) {
        collectionVisible = visible
    }

    fun hasCollection(bundleHistoryId: String) = library.getContentUpdateBundle(bundleHistoryId) != null

    // Titles

    val collectionCursor: GraphCursor? get() = titleArrayLiveData.value

    val titleCount: Int get() = titleItems.size

    val isTitleListEmpty: Boolean get() = titleCount == 0

    val updateCount: Int get() = library.countPendingContentUpdates()

    /** Queries the titles again under the current choices and posts the new library state. */
    fun refreshTitles() {
        // One copy serves both the query and the footer, so both see the same languages.
        val languages = LinkedHashSet(languagePreferences)
        val favoritesOnly = preferences.filterFavorites
        // The downloaded filter is passed as true or as null (no filter), never false. A null
        // cursor returns at once and leaves the previous list and state as they were.
        val cursor = library.queryTitles(sortMode, null, if (isDownloadedOnly) true else null,
            languages, currentCollectionId, favoritesOnly) ?: return
        // Example: rows 0 "b" and 1 "a" under TITLE give [1, 0], so display position 0 reads row
        // 1; sorts other than TITLE and LAST_OPENED keep the cursor order.
        titleOrder = when (sortMode) {
            Library.SortField2.TITLE -> buildTitleIndexes(cursor).map { it.index }
            Library.SortField2.LAST_OPENED -> getLastReadOrder(cursor, services.apiContext?.siteId)
            else -> (0 until cursor.count).toList()
        }
        // The old cells are dropped; each slot is built again on its first getCellCache.
        titleItems = arrayOfNulls(cursor.count)
        // No collections gives NoCollections; a collection matching the current id gives
        // SelectedCollection; any other id, the empty one included, gives CollectionList.
        val selection = when {
            collectionItems.isEmpty() -> CollectionSelection.NoCollections()
            else -> collectionItems.firstOrNull { it.s9id == currentCollectionId }
                ?.let { CollectionSelection.SelectedCollection(it, collectionItems) }
                ?: CollectionSelection.CollectionList(collectionItems)
        }
        // The cursor is posted before the state, so observers of the state find the new cursor
        // already in titleArrayLiveData.
        titleArrayLiveData.value = cursor
        libraryStateLiveData.value = LibraryState(selection, cursor, buildFooter(cursor.count, languages, favoritesOnly))
    }

    private fun buildFooter(count: Int, languages: Set<String>, favoritesOnly: Boolean) = FooterMessageModel().apply {
        // The first matching case wins: with a language filter and favourites only, the footer
        // shows LANGUAGE. The count is the whole query's row count under any filter.
        val languageFiltered = !languages.contains(Library.ALL_LANGUAGES)
        downloadedCount = count
        this.languages = languages.joinToString(", ") { LanguageNames.formatLanguageName(it) }
        state = when {
            languageFiltered && isDownloadedOnly -> LibraryFilter.LANGUAGE_AND_DOWNLOADED_ONLY
            isDownloadedOnly -> LibraryFilter.DOWNLOADED_ONLY
            languageFiltered -> LibraryFilter.LANGUAGE
            favoritesOnly -> LibraryFilter.FAVORITE
            else -> LibraryFilter.FOOTER_HIDDEN
        }
    }

    private fun titleOf(node: GraphNode): String {
        // Missing symbols, a missing bundle node or a missing title each give an empty title.
        val bundleNode = library.store.findSymbol("client_library_currentBundle")
            ?.let { node.getValue(it, GraphNode::class.java) }
        val key = titleKey ?: library.store.findSymbol("title") ?: return ""
        return bundleNode?.getValue(key, String::class.java) ?: ""
    }

    /** The cursor's rows in the order of their titles under the locale's collator. */
    fun buildTitleIndexes(cursor: GraphCursor): List<TitleIndex> =
        (0 until cursor.count).map { TitleIndex(it, titleOf(cursor.readAs(it, GraphNode::class.java) as GraphNode)) }
            .sortedWith { a, b -> collator.compare(a.title, b.title) }

    /**
     * A null site id, a missing store manager or a missing store each give null.
     */
    private fun lastReadCso(siteId: String?): Cso? =
        siteId?.let { services.csoStoreManager?.getStoreFor(CsoType.LAST_READ)?.getFirstObject(it) }

    /** The cursor's rows, most recently read first by the synced last-read times. */
    fun getLastReadOrder(cursor: GraphCursor, siteId: String?): List<Int> {
        // Without a last-read object every row falls back to its local timestamp.
        val times = lastReadCso(siteId)?.data ?: emptyMap<Any, Any>()
        val idKey = s9idKey ?: library.store.findSymbol("s9id")
        // The synced time is used when stored as a Double, else the local timestamp. Example: row
        // 0 synced at 1700.0 and row 1 only local at 1800 give [1, 0]; the sort is stable, so ties
        // keep cursor order.
        return (0 until cursor.count).sortedByDescending { row ->
            val id = idKey?.let { (cursor.readAs(row, GraphNode::class.java) as GraphNode).getValue(it, String::class.java) }
            times[id] as? Double ?: library.getLastReadTimestamp(cursor.readAs(row, GraphNode::class.java) as GraphNode).toDouble()
        }
    }

    fun getBundleFor(node: GraphNode): Bundle? = library.getBundleInfo(node)

    private fun nodeAt(position: Int): GraphNode? {
        val cursor = titleArrayLiveData.value ?: return null
        // A position beyond titleOrder reads the cursor row of the same number; no cursor gives
        // null.
        return cursor.readAs(titleOrder.getOrElse(position) { position }, GraphNode::class.java) as GraphNode?
    }

    private fun buildCell(bundle: Bundle?, node: GraphNode?): CellCache {
        val id = bundle?.bundleHistoryId
        // Ask data is used only when the bundle's id is listed in the state; otherwise a default
        // AskDalnotixData. Null polly settings count as disabled.
        val ask = askDalnotixState?.takeIf { id != null && it.bundleHistoryIds.contains(id) }?.askDalnotixData
        val polly = pollySettings?.let { it.isPollyEnabled && it.summaries.contains(id) } ?: false
        return CellCache(
            title = bundle?.title,
            bundle = bundle,
            hasPartsDownloaded = node?.let { library.hasSomePartsDownloaded(it) } ?: false,
            hasContentUpdate = node?.let { library.hasContentUpdateBundle(it) } ?: false,
            isFavorite = id != null && library.isFavorited(id),
            askDalnotixData = ask ?: AskDalnotixData(),
            pollyEnabled = polly,
        )
    }

    /** The data of the cell at a display position; playing when it is the bundle the audio plays. */
    fun getCellCache(position: Int, currentBundleId: String?): CellCache {
        // A cached cell is reused; otherwise one is built and stored only when the position is
        // inside the array, so an out-of-range position still returns a cell but leaves the cache
        // as it was.
        val cell = titleItems.getOrNull(position) ?: nodeAt(position).let { node ->
            buildCell(node?.let { library.getBundleInfo(it) }, node)
        }.also { if (position in titleItems.indices) titleItems[position] = it }
        val id = cell.bundle?.bundleHistoryId
        // Computed on a copy at each call, so the cache never holds a playing flag; it needs the
        // id to match both the given bundle and the selected one.
        return cell.copy(pollyPlaying = id != null && id == currentBundleId && id == selectedBundleId)
    }

    fun updateBundleCache(position: Int, bundle: Bundle?, currentBundleId: String?) {
        // Only fills an empty slot; a cell already cached stays as it was.
        if (position in titleItems.indices && titleItems[position] == null) {
            titleItems[position] = buildCell(bundle, nodeAt(position))
        }
    }

    fun setPartsDownloaded(position: Int, downloaded: Boolean) {
        // Does nothing when the slot is empty or out of range.
        titleItems.getOrNull(position)?.let { titleItems[position] = it.copy(hasPartsDownloaded = downloaded) }
    }

    fun isInkdocDownloaded(bundleHistoryId: String) = library.hasSomePartsDownloadedById(bundleHistoryId)

    fun setItemSelected(itemView: LibraryItemView, selected: Boolean) {
        // Deselecting any item view clears the selection, whichever bundle it held.
        selectedBundleId = if (selected) itemView.bundle?.bundleHistoryId else null
    }

    fun setAskDalnotixSettings(state: AskDalnotixLibraryState?) {
        askDalnotixState = state
        // The cache keeps its size but is emptied, so every cell is built again with the new
        // state.
        titleItems = arrayOfNulls(titleItems.size)
    }

    fun setPollySettings(settings: PollySettings?) {
        pollySettings = settings
        // Emptied for the same reason, so polly flags are read again.
        titleItems = arrayOfNulls(titleItems.size)
    }

    fun setHabitatUser(habitatUser: Boolean) {
        this.habitatUser = habitatUser
    }

    fun setInternetConnection(connected: Boolean) {
        // Compared before the new value is kept, so the event fires only on a change.
        if (connected != internetConnection) loadingEvent.value = OneShotValue(if (connected) FlagState.On else FlagState.Off)
        internetConnection = connected
        loadingLiveData.value = connected
    }

    fun refreshLibraryOnConnect() = refreshTitles()

    /** The overflow sheet's update row: fetches the title's new revision unless its downloads are under way, as the tablet menu's update does. */
    fun setDownloadedFlag(bundleHistoryId: String, autoDownload: Boolean) {
        libraryManager.startBundleDownloadIfIdle(getApplication(), bundleHistoryId, autoDownload)
    }

    /** Removes a title's downloaded content, which also clears where the reader stood in it. */
    fun updateReaderInkdocState(bundleHistoryId: String) {
        // Only bundles the library knows have their content deleted.
        if (library.getBundle(bundleHistoryId) != null) libraryManager.deleteBundleContent(bundleHistoryId)
    }

    /** Drops the cached cells of a bundle so they read its state again. */
    fun resetBundleState(bundleHistoryId: String) {
        // Clears every slot that holds that bundle, not only the first.
        titleItems.forEachIndexed { i, cell -> if (cell?.bundle?.bundleHistoryId == bundleHistoryId) titleItems[i] = null }
    }

    /** Archive from a cell's menu: removes the downloaded content of the title at that position. */
    fun observeDownload(bundleHistoryId: String, position: Int) {
        // Content is removed first, so the new query sees the title without it; the slot is
        // cleared, though refreshTitles then replaces the whole cache.
        updateReaderInkdocState(bundleHistoryId)
        if (position in titleItems.indices) titleItems[position] = null
        refreshTitles()
    }

    // Favourites and last read, kept in step with the synced cloud objects

    private fun favoritesCso(siteId: String?): Cso? =
        siteId?.let { services.csoStoreManager?.getStoreFor(CsoType.FAVORITE_TITLES)?.getFirstObject(it) }

    fun refreshFavorites(siteId: String) {
        // Without a favourites object nothing changes and the titles are not queried again. An
        // inactive object clears every title's favourite flag.
        val cso = favoritesCso(siteId) ?: return
        val favorites = cso.data?.get("favorites") as? List<*> ?: emptyList<Any>()
        for (titleId in library.getAllTitleIds(false)) {
            library.setFavorited(titleId as String, cso.active && favorites.contains(titleId))
        }
        refreshTitles()
    }

    fun refreshLastReadTitles(siteId: String) {
        val data = lastReadCso(siteId)?.data ?: return
        var anyUpdated = false
        // setLastReadTimestamp is called before the ||, so a true found earlier never skips a
        // later write.
        for (titleId in library.getAllTitleIds(false)) {
            (data[titleId] as? Double)?.let { anyUpdated = library.setLastReadTimestamp(titleId as String, it) || anyUpdated }
        }
        // Queried again only when a time changed and the list is sorted by last opened.
        if (anyUpdated && sortMode == Library.SortField2.LAST_OPENED) refreshTitles()
    }

    @Suppress("UNCHECKED_CAST")
    fun setFavorite(bundleHistoryId: String, favorite: Boolean, position: Int) {
        // The local flag and the cached cell change first, so the grid shows the new state even
        // when there is no site id or store and the sync below is skipped.
        library.getTitleObject(bundleHistoryId)?.let { library.setFavoritedFlag(it, favorite) }
        titleItems.getOrNull(position)?.let { titleItems[position] = it.copy(isFavorite = favorite) }
        val siteId = services.apiContext?.siteId ?: return
        val store = services.csoStoreManager?.getStoreFor(CsoType.FAVORITE_TITLES) ?: return
        // With no object yet, a new global one is rooted at the site id.
        val cso = store.getFirstObject(siteId) ?: Cso().apply {
            data = HashMap<String, Any>()
            rootId = siteId
            env = ScopeType.GLOBAL.value
            csoType = CsoType.FAVORITE_TITLES.typeName
        }
        // Going through a HashSet collapses duplicates, and the list order is not kept.
        val favorites = ((cso.data["favorites"] as List<String>?)?.toHashSet() ?: HashSet()).apply {
            if (favorite) add(bundleHistoryId) else remove(bundleHistoryId)
        }.toMutableList()
        cso.apply {
            createdAt = 0.0
            objectId = "__empty_id__"
            subObjectId = "__empty_id__"
            clientUpdateDate = Date().time / 1000.0
            (data as MutableMap<String, Any>)["favorites"] = favorites
            // An empty list marks the object inactive, which refreshFavorites reads as no
            // favourites.
            active = favorites.isNotEmpty()
        }
        // The object is merged into the local store before the push of that type is queued.
        store.enqueueMerge(mutableListOf(cso))
        services.syncManager.enqueuePush(CsoType.FAVORITE_TITLES)
    }

    // Where the grid stood, restored when the user comes back

    fun saveScrollPosition(range: Pair<Int, Int>) {
        pendingScrollLiveData.value = range
    }

    fun clearLastGridPosition() {
        pendingScrollLiveData.value = null
    }

    fun setPendingScrollPosition(index: Int) {
        pendingIndexLiveData.value = index
    }

    fun setPendingBundleId(bundleHistoryId: String?) {
        pendingBundleIdLiveData.value = bundleHistoryId
    }

    fun clearPendingState() {
        setPendingScrollPosition(-1)
        setPendingBundleId(null)
    }

    /** Developer menu: writes the library graph to a file and gives its path. */
    fun getGraphDump(): Any {
        // Each call overwrites the same file in the app's cache directory.
        val file = File(getApplication<Application>().cacheDir, "library-graph.json")
        file.writeText(library.serialize(library.libraryObject))
        return file.absolutePath
    }

    companion object FACTORY {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            // The application is read from the creation extras; a provider that gives none makes
            // !! throw.
            initializer { LibraryViewModel(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]!!) }
        }
    }
}
