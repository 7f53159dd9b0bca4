/*
 * Full-width Epoxy row that only inflates the API error warning layout. It has no props, so the
 * controller adds it with just an id and a span size.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.airbnb.epoxy.ModelView
import com.dalnotix.android.axis.R

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class ApiErrorMessage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_api_error_warning, this)

    }
}
