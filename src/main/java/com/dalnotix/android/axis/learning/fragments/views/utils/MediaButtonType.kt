/*
 * Media action buttons, each tied to the string resource for its label.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import com.dalnotix.android.axis.R

enum class MediaButtonType(public val stringId: Int) {
    PHOTOS(R.string.photos),
    VIDEO(R.string.video),
    RETAKE(R.string.retake),
    SUBMIT(R.string.submit)
}
