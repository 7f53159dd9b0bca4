/*
 * The two media kinds a coaching step can hold: photos or video.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

enum class MediaType {
    PHOTOS,
    VIDEO
}
