/*
 * Names the Ask Dalnotix interaction events; each exposes its lookupKey through
 * LookUpKeyInterface. Entries are grouped by the prefix in their name: Inkdoc, Collection, TOC and
 * Library.
 */
package com.dalnotix.android.axis.analytics

enum class AskDalnotixEvents(override val lookupKey : String) : LookUpKeyInterface {

    INKDOC_INFORMATIVE_SUMMARY("InkdocInformativeSummary"),
    INKDOC_DESCRIPTIVE_SUMMARY("InkdocDescriptiveSummary"),
    INKDOC_FAQ("InkdocFAQ"),
    INKDOC_ASK_DALNOTIX("InkdocAskDalnotix"),
    COLLECTION_INFORMATIVE_SUMMARY("CollectionInformativeSummary"),
    COLLECTION_DESCRIPTIVE_SUMMARY("CollectionDescriptiveSummary"),
    COLLECTION_FAQ("CollectionFAQ"),
    COLLECTION_ASK_DALNOTIX("CollectionAskDalnotix"),
    COLLECTION_INKY_BUTTON("CollectionInkyButton"),
    TOC_INFORMATIVE_SUMMARY("TOCInformativeSummary"),
    TOC_DESCRIPTIVE_SUMMARY("TOCDescriptiveSummary"),
    TOC_FAQ("TOCFAQ"),
    TOC_ASK_DALNOTIX("TOCAskDalnotix"),
    TOC_INKY_BUTTON("TOCInkyButton"),
    LIBRARY_INKY_BUTTON("LibraryInkyButton"),
    /**
     * The entries from here on carry no screen prefix in their name or key.
     */
    RELEVANT("Relevant"),
    NOT_RELEVANT("NotRelevant"),
    EXPLORE_CTA("ExploreCTA"),
    LEARN_MORE_LINK("LearnMoreLink")
}
