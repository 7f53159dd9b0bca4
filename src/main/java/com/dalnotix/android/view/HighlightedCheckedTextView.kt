/*
 * Text row that turns bold while checked and normal otherwise, restyling on each setChecked call.
 */
package com.dalnotix.android.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView

class HighlightedCheckedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckedTextView(context, attrs, defStyleAttr) {

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)

        // A null typeface makes the view use the default font family in the chosen style.
        setTypeface(null, if (checked) Typeface.BOLD else Typeface.NORMAL)
    }
}
