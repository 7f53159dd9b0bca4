package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.content.SearchIndex

/**
 * This function gets the header text i.e. the first character of the term
 * identifies the header to which this should be grouped.
 * @return header text
 */
fun SearchIndex.GlossaryTerm.getHeaderText(): String {
    // Pick up the char at the first position in the string of the term, upper-cased.
    return if (this.term.orEmpty().isNotEmpty()) {
        // Only the first character is used, upper-cased. A null or empty term gives an empty
        // heading.
        this.term.orEmpty()[0].toString().uppercase()
    } else ""
}



/**
 * This function converts the list of GlossaryTerms to a list in which additional
 * headings have been inserted
 *
 * @return list of GlossaryItems with added headings
 */
fun List<SearchIndex.GlossaryTerm>.toGlossaryWithHeadings(): List<GlossaryItem> {
    // The first term always gets its heading, because no window below has it as the second item.
    val headingItems = mutableListOf<GlossaryItem>()
    if (this.isNotEmpty()) {
        headingItems.add(GlossaryItem(this[0], this[0].getHeaderText()))
    }

    // Windows of two, for example [A, B, C], give [A, B], [B, C] and [C]. Each full window emits
    // its second term and the final partial window is dropped, so every term appears once. Only
    // neighbours are compared.
    val orig = this.windowed(size = 2, step = 1, partialWindows = true)
    return headingItems + orig.map { terms ->
        // compare each term with the one before it
        if (terms.size > 1) {
            val nextHeading = terms[1].getHeaderText()
            val lastHeading = terms.first().getHeaderText()

            if (nextHeading != lastHeading) {
                // only show the heading if it's different than the previous term's first letter
                GlossaryItem(terms[1], nextHeading)
            } else {
                GlossaryItem(terms[1], null)
            }
        }
        else {
            // Skip term if it's the last or only item
            null
        }
    }.filterNotNull()
}
