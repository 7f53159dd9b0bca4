/*
 * Turns a numeric-paged API response into a Paging 3 LoadResult.Page whose keys are start indexes
 * counted from one. nextPageStart adds the returned item count to the page's start, getNextKey
 * keeps that index only while it does not pass totalCount, and getItemsAfter derives the remaining
 * count from the same index. Both builders follow this path, so pages only append forward and
 * never carry a previous key.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import com.dalnotix.api.CourseCompletionDetails
import com.dalnotix.api.NumericNodeResponse
import com.dalnotix.api.NumericNodeResponseWithContext
import com.dalnotix.api.NumericPaging

/**
 * Number of items left from [nextItemIndex] (one-based) to the end of the result set,
 * or Int.MIN_VALUE (count undefined) when there is no next page.
 *
 * @param nextItemIndex The index the next page should start with
 */
internal fun NumericPaging.getItemsAfter(nextItemIndex: Int): Int {
    return if (getNextKey(nextItemIndex) == null)
        Int.MIN_VALUE
    else
        totalCount - nextItemIndex + 1
}


/**
 * With totalCount 250, start 101 and 100 items, the next start is 201, which is a valid key. With
 * start 201 and 50 items it is 251, which is past 250, so null ends paging.
 */
internal fun NumericPaging.getNextKey(nextPageStart: Int): Int? {
    if (nextPageStart <= totalCount) return nextPageStart else return null
}


/**
 * This is the index just after the last item of this response, so start 1 with 100 items gives
 * 101.
 */
internal fun NumericPaging.nextPageStart(previousPageCount: Int) = start + previousPageCount


internal fun <T : Any> NumericNodeResponse<List<T>>.asLoadResult(): PagingSource.LoadResult.Page<Int, T> {
    val nextPageStart = this.paging.nextPageStart(this.result.size)
    return PagingSource.LoadResult.Page(
        this.result,
        prevKey = null,
        paging.getNextKey(nextPageStart),
        itemsAfter = paging.getItemsAfter(nextPageStart)
    )
}


/**
 * Works like asLoadResult but maps the raw course list through convertToItemWithContext, using the
 * response context and learnerId. Keys still come from the unconverted result size, so the
 * callback can return a different number of items without shifting paging.
 */
internal fun <T : Any, C : Any> NumericNodeResponseWithContext<List<CourseCompletionDetails>, C>.asLoadResultWithContext(
    learnerId: String,
    convertToItemWithContext: (List<CourseCompletionDetails>, C, String) -> List<T>
): PagingSource.LoadResult.Page<Int, T> {
    val nextPageStart = this.paging.nextPageStart(this.result.size)
    return PagingSource.LoadResult.Page(
        convertToItemWithContext(result, context, learnerId),
        prevKey = null,
        paging.getNextKey(nextPageStart),
        itemsAfter = paging.getItemsAfter(nextPageStart)
    )
}
