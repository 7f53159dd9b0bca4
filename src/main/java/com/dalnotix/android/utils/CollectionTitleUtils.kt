/*
 * Formats "<collections title> (<list size>)", lowercases it, then capitalizes the first letter,
 * e.g. three items give "Name (3)".
 */
package com.dalnotix.android.utils

import android.content.res.Resources
import com.dalnotix.android.axis.R
import java.util.Locale

fun List<*>.formatCollectionsTitle(resources: Resources): String =
    String.format(
        /* locale = */
        Locale.getDefault(),
        /* format = */
        "%s (%d)",
        /* ...args = */
        resources.getString(R.string.collections_title),
        size
    ).lowercase(Locale.getDefault()).capitalize(Locale.getDefault())
