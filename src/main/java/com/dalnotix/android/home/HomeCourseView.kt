/*
 * Shows one course card: Epoxy's generated model calls the prop setters and then useProps. The
 * colour and progress setters write straight into their child views, while the title, the step
 * text and the click listener are only stored and are copied into the views in useProps, so that
 * method must run after every prop is set.
 */
package com.dalnotix.android.home

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.axis.R

/**
 * Custom view for a course card in the recently viewed courses shelf.
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class HomeCourseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private var progressView: ProgressBar
    private val progressTextView: TextView
    private val cardView: CardView
    private val courseColorView: ImageView

    @set:CallbackProp
    var recentCourseClickListener: OnClickListener? = null

    /**
     * Inflates the layout into this FrameLayout and looks up each child once; the !! makes
     * construction fail at once if the layout lacks any of these ids.
     */
    init {
        inflate(context, R.layout.home_course_item, this)
        titleView = findViewById<TextView>(R.id.home_course_item_title)!!
        progressView = findViewById<ProgressBar>(R.id.home_course_progress_bar)!!
        progressTextView = findViewById<TextView>(R.id.home_course_progress_text)!!
        cardView = findViewById<CardView>(R.id.home_course_card)!!
        courseColorView = findViewById<ImageView>(R.id.course_color)!!
    }

    @set:TextProp
    lateinit var title: CharSequence

    @set:TextProp
    lateinit var stepProgressText: CharSequence

    @ModelProp
    fun color(color: Int) {
        courseColorView.setBackgroundColor(color)
    }

    @ModelProp
    fun progressMax(progressMax: Int) {
        progressView.max = progressMax
    }

    @ModelProp
    fun progressValue(progressValue: Int) {
        // ProgressBar clamps the value into 0..max, so a value of 12 with a max of 10 shows as a
        // full bar.
        progressView.progress = progressValue
    }

    @AfterPropsSet
    fun useProps() {
        titleView.typeface = Typeface.createFromAsset(context.assets, "fonts/Source Sans Pro Semibold.ttf")
        // Reading title or stepProgressText before they are assigned throws, since both are
        // lateinit; a null listener clears any listener left from an earlier binding of this
        // recycled view.
        titleView.text = title
        progressTextView.text = stepProgressText
        cardView.setOnClickListener(recentCourseClickListener)

    }

}
