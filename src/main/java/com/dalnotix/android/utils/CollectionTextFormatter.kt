package com.dalnotix.android.utils

import android.content.res.Resources
import com.dalnotix.android.axis.R
import com.dalnotix.s9object.CollectionResult
import java.util.Locale

/** The title of the all-collections dialog: its label and how many collections it lists. */
object CollectionTextFormatter {
    @JvmStatic
    fun format(collections: List<CollectionResult>, resources: Resources): String =
        String.format(Locale.getDefault(), "%s (%d)", resources.getString(R.string.all_collections_title), collections.size)
}
