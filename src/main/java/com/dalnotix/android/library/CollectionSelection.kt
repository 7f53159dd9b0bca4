package com.dalnotix.android.library

import com.dalnotix.s9object.CollectionResult

/**
 * A state for the selected collection.
 *
 * Can be any one of the sub classes [SelectedCollection], [NoCollections], or [CollectionList].
 */
sealed class CollectionSelection(private val collections: List<CollectionResult>) {

    /**
     * Class for when there are no collections.
     */
    internal class NoCollections() : CollectionSelection(emptyList()) {
    }

    /**
     * Class for when a single collection has been selected. Holds the selected collection and the
     * available collections.
     */
    internal class SelectedCollection(val selectedCollection: CollectionResult,
                           availableCollections: List<CollectionResult>) : CollectionSelection(availableCollections)

    /**
     * Class for when there are collections available but none are selected.
     */
    internal class CollectionList(collectionsList: List<CollectionResult>) : CollectionSelection(collectionsList)

    /**
     * Returns the list of collections that should be displayed based on this selection state.
     */
    fun getDisplayCollections(): List<CollectionResult> {
        /**
         * The inner return leaves the function with just the selected collection. So the elvis
         * fallback only applies to NoCollections (empty) and CollectionList (all).
         */
        return (this as? SelectedCollection)
                ?.let { return listOf(it.selectedCollection) } ?: collections
    }

    /**
     * Returns the list of all available collections in this selection.
     */
    fun getAvailableCollections(): List<CollectionResult> {
        // For SelectedCollection this is the full availableCollections list, not only the selected
        // one.
        return collections
    }
}
