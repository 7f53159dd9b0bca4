/*
 * Callback contract for reporting media errors, saving a picked media URI and submitting media.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import android.net.Uri

interface HandleMedia {
    suspend fun setError(filename: String)
    fun saveExternalMediaUri(media: Pair<Uri, MediaType>)
    fun submitMedia()
}
