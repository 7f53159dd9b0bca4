package com.dalnotix.android.utils

/**
 * Image request data for the thumbnail of a bundle, named by its thumbnail id.
 */
data class ThumbnailModel(val thumbnailId: String?)
