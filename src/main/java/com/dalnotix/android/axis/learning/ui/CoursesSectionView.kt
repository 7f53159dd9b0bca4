/*
 * Section header view whose Epoxy props write straight to the view: title text, background color,
 * title visibility and padding. The init block inflates the layout and finds the title view during
 * construction, before the model can call any prop setter.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.TextProp
import com.airbnb.epoxy.ModelProp.ColorProp
import com.dalnotix.android.axis.R

class CoursesSectionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleView: AppCompatTextView

    @TextProp
    fun title(title: CharSequence) {
        titleView.text = title
    }

    @ColorProp
    fun backgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    /**
     * Defaults to false. Both branches set visibility, so a recycled header that was hidden shows
     * its title again when rebound with false. GONE removes the title from layout.
     */
    @JvmOverloads
    @ModelProp
    fun hideText(hide: Boolean = false) {
        if (hide) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
        }
    }

    /**
     * The same value goes to the left, right and bottom; the top padding is always 0.
     */
    @ModelProp
    fun padding(padding: Int) {
        setPadding(padding, 0, padding, padding)
    }

    init {
        inflate(context, R.layout.active_course_section, this)
        titleView = findViewById(R.id.section_text)
    }
}
