/*
 * A FrameLayout that inflates the empty-list layout and shows an HTML-formatted message above an
 * icon. Epoxy sets emptyMessage and the image as props, then calls useProps once all of them are
 * set, and that call writes the message into the text view.
 */
package com.dalnotix.android.home

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.AfterPropsSet
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.FormatHtmlString

class EmptyHomeListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val emptyCourseListMessage: TextView
    private val emptyCourseListIcon: ImageView

    init {
        inflate(context, R.layout.home_list_empty_ui, this)
        // The !! makes construction fail at once if the inflated layout lacks either id.
        emptyCourseListMessage = findViewById<TextView>(R.id.empty_list_text_id)!!
        emptyCourseListIcon = findViewById<ImageView>(R.id.empty_home_list_icon)!!
    }

    /**
     * This must be set before useProps runs, or the lateinit access throws.
     */
    lateinit var emptyMessage: CharSequence

    /**
     * Takes a drawable resource id, resolved against the current theme. 0, the model's value when
     * no image is set, clears the image.
     */
    fun setImage(imageIcon: Int) {
        emptyCourseListIcon.setImageResource(imageIcon)
    }

    @AfterPropsSet
    fun useProps() {
        // toString drops any spans in the CharSequence before the text is parsed as HTML.
        emptyCourseListMessage.text = FormatHtmlString.fromHtml(emptyMessage.toString())
    }
}
