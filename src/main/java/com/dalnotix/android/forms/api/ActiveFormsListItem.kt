/*
 * Row types for the active-forms list: a header with a title resource and count, a form row, or an
 * empty marker.
 */
package com.dalnotix.android.forms.api

import androidx.annotation.StringRes

sealed class ActiveFormsListItem {

    data class Header(
        @StringRes
        val titleId: Int,
        val count: Int
    ) : ActiveFormsListItem()

    data class Item(val item: FormSummary) : ActiveFormsListItem()

    data class Empty(val boolean: Boolean) : ActiveFormsListItem()
}
