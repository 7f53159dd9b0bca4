/*
 * A button that switches between an enabled look and a dimmed, non-clickable look, and picks a
 * blue background depending on the screen layout.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ScreenLayoutUtils

class DisableableButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    private val mEnabledTextColor: Int
    private val mDisabledTextColor: Int

    init {
        // Captures the text color resolved from attributes at construction, so enableButton(true)
        // can restore it after a disabled state.
        mEnabledTextColor = currentTextColor
        mDisabledTextColor = ResourcesCompat.getColor(resources, R.color.neutral_300, null)
    }

    fun enableButton(isButtonEnabled: Boolean) {
        if (isButtonEnabled) {
            alpha = 1.0f
            isEnabled = true
            setTextColor(mEnabledTextColor)
        } else if (!isButtonEnabled) {
            // Half opacity plus neutral text marks the disabled state; isEnabled false also stops
            // clicks.
            alpha = 0.50f
            isEnabled = false
            setTextColor(mDisabledTextColor)
        }
    }

    fun setBackgroundBlue() {
        // Tablet layouts get a rounded drawable; other layouts get a flat color fill.
        if (ScreenLayoutUtils.isTabletLayout(context)) {
            background = ContextCompat.getDrawable(context, R.drawable.round_submit_button)
        } else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.action_800))
        }
    }
}
