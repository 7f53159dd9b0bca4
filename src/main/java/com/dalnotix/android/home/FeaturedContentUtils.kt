/*
 * Helpers that decide how a featured content item appears on the home screen. They choose its
 * title, tell inkdoc pages from native ones, decide whether to show a table of contents, and
 * narrow that table to one chapter. getInkdocLinkUrlData turns URL path segments into link data,
 * whose exhibitId displayTitle checks. getTocUrl builds the table-of-contents address from an
 * endpoint. The functions keep no state; they share only the path-segment keys at the bottom.
 */
package com.dalnotix.android.home

import android.content.res.Resources
import android.net.Uri
import com.dalnotix.android.axis.R
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.InkdocLinkUrlData
import com.dalnotix.live.Exhibits
import com.dalnotix.live.LiveToc
import com.dalnotix.live.Spine
import java.net.URI

/**
 * Returns null for any type other than inkdoc. An inkdoc whose link names no exhibit gets the
 * table-of-contents string, and any other inkdoc keeps the given title.
 */
fun FeaturedContent.displayTitle(
    resource: Resources,
    inkdocExists: Boolean,
    featuredContentTitle: String?,
    inkdocUrlData: InkdocLinkUrlData?,
): String? {
    return if (type == FeaturedContentType.INKDOC.type) {
        // if there is only a bundle slug, and the inkdoc exists then this content should display
        // as "Table of Contents"
        if (inkdocExists && inkdocUrlData?.exhibitId == null) {
            resource.getString(R.string.book_home_table_of_contents)
        } else {
            featuredContentTitle
        }
    } else {
        null
    }
}

// used to determine if a page is an inkdoc or native, null represents native page
fun isPageInkdoc(selectedExhibitId: String?, exhibitId: String?): Boolean {
    // True as soon as either id is non-null; the two values are not compared.
    return (selectedExhibitId != null || exhibitId != null)
}

fun shouldDisplayToc(
    inkdocExists: Boolean,
    selectedExhibitId: String?,
    exhibitId: String?,
    allExhibits: Map<String, Exhibits>?,
): Boolean {
    // The table of contents shows only when the inkdoc exists, nothing is selected, and the link
    // has no exhibit or names one missing from a non-null map. A null map with a non-null
    // exhibitId yields false.
    return inkdocExists && selectedExhibitId == null &&
        (
            exhibitId == null ||
                allExhibits != null && !allExhibits.containsKey(exhibitId)
            )
}

// used to determine if toc should be filtered for one chapter or all
@Suppress("ReturnCount")
fun filterTocData(
    toc: LiveToc,
    chapterId: String?,
): LiveToc {
    // Returns the toc unchanged when there is no chapter to filter by or no spine units.
    if (chapterId == null) return toc

    val units = toc.spine?.units ?: return toc

    // Only the first unit holding the chapter is kept. The result's spine has that single unit,
    // cut down to its matching chapters.
    for (unit in units) {
        val filteredChapters = unit.chapters.filter { it.s9id == chapterId }
        if (filteredChapters.isNotEmpty()) {
            val filteredUnit = unit.copy(chapters = ArrayList(filteredChapters))
            val filteredTocSpine = Spine(arrayListOf(filteredUnit))
            return toc.copy(spine = filteredTocSpine)
        }
    }

    return toc
}

fun List<String>.getInkdocLinkUrlData(): InkdocLinkUrlData? {
    val urlSequenceLength = this.size

    // A "read" segment anywhere wins over the "b" form, but values are still read at fixed
    // indices. ["read","book","ch1"] gives slug book, chapter ch1, no exhibit.
    val isChapterSequence = contains(CHAPTER_FC_KEY)
    // The "b" form requires "b" at index 1. ["x","b","book","p","e7"] gives slug book and exhibit
    // e7.
    val isExhibitSequence = contains(BUNDLE_HISTORY_FC_KEY) && this.getOrNull(1) == BUNDLE_HISTORY_FC_KEY

    val bundleSlug = when {
        isChapterSequence -> if (1 < urlSequenceLength) this[1] else null
        isExhibitSequence -> if (2 < urlSequenceLength) this[2] else null
        else -> null
    }

    val chapterId = when {
        isChapterSequence -> {
            if (2 < urlSequenceLength) this[2] else null
        }

        else -> null
    }

    val exhibitId = when {
        isChapterSequence -> null

        isExhibitSequence -> {
            if (3 < urlSequenceLength && this[3] == EXHIBIT_FC_KEY && 4 < urlSequenceLength) {
                this[4]
            } else {
                null
            }
        }

        else -> null
    }

    // Without a slug the whole result is null, even if a chapter or exhibit was found.
    return bundleSlug?.let {
        InkdocLinkUrlData(
            bundleSlug,
            chapterId,
            exhibitId,
        )
    }
}

fun getOpenedExhibit(inkdocExists: Boolean, selectedExhibitId: String?): String? {
    return if (inkdocExists && selectedExhibitId != null) {
        selectedExhibitId
    } else {
        null
    }
}

fun getDisplayUrl(inkdocExists: Boolean, fallbackUrl: String, useLinkProvided: Boolean): String? {
    // A null result means no URL is shown, because an existing inkdoc is opened directly instead.
    return if (useLinkProvided || !inkdocExists) {
        fallbackUrl
    } else {
        null
    }
}

fun getTocUrl(bundleHistoryId: String?, readEndpoint: URI?, slug: String): String {
    // Yields an empty string when either the history id or the endpoint is null.
    if (bundleHistoryId == null) return ""
    val uri = readEndpoint?.let { endpoint ->
        Uri.Builder().apply {
            scheme(endpoint.scheme)
            // Keeps the endpoint's scheme, prefixes its host with the slug and a dot, then appends
            // read/tocs/<id>.
            authority("$slug.${endpoint.authority}")
            appendPath("read")
            appendPath("tocs")
            appendPath(bundleHistoryId)
        }.build()
    }

    return uri?.toString().orEmpty()
}

private const val CHAPTER_FC_KEY = "read"
private const val EXHIBIT_FC_KEY = "p"
private const val BUNDLE_HISTORY_FC_KEY = "b"
