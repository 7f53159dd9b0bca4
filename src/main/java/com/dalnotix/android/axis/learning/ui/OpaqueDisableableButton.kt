/*
 * A button whose look is switched only through enableButton. That method sets the background tint,
 * the isEnabled flag and the text colour together, using fixed colour resources for each state.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import com.dalnotix.android.axis.R

internal class OpaqueDisableableButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Read once during construction, after the superclass has applied attrs and style, so
     * enableButton(true) brings back the starting colour; any setTextColor made later is
     * overwritten by the next enableButton call.
     */
    private val mEnabledTextColor: Int = currentTextColor
    private val mDisabledTextColor: Int =
        ResourcesCompat.getColor(resources, R.color.neutral_300, null)

    /**
     * Both branches set all three properties, so the button's final look depends only on the most
     * recent call and not on earlier calls.
     */
    fun enableButton(isButtonEnabled: Boolean) {
        if (isButtonEnabled) {
            backgroundTintList = ColorStateList.valueOf(
                ResourcesCompat.getColor(resources,
                    R.color.assign_course_continue_button_blue_tablet, null))
            isEnabled = true
            setTextColor(mEnabledTextColor)
        } else if (!isButtonEnabled) {
            backgroundTintList = ColorStateList.valueOf(
                ResourcesCompat.getColor(resources,
                R.color.action_300, null))
            isEnabled = false
            setTextColor(mDisabledTextColor)
        }
    }

}
