/*
 * Holds numbered step constants and a helper that turns HTML markup into styled text.
 */
package com.dalnotix.android.axis.learning.utils

import android.text.Html
import android.text.Spanned

class AssignStepsUtils {

    companion object {
        internal const val STEP_ONE = 1
        internal const val STEP_TWO = 2
        internal const val STEP_THREE = 3
        internal const val STEP_FOUR = 4


        fun styleText(text: String): Spanned {
            // Legacy mode separates block-level elements with blank lines.
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        }
    }
}
