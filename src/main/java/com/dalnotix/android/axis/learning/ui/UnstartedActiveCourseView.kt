/*
 * Renders a course card with a title, step count, duration and a tinted icon, fed by Epoxy props.
 * Epoxy sets every prop first and then calls useProps, which formats the texts and wires the click
 * listener. The listener is dropped when the view is recycled.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.OnViewRecycled
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.DurationFormatter

/**
 * View that hosts the Not Started Courses card.
 */
class UnstartedActiveCourseView : FrameLayout {
    companion object {
        private const val TAG = "UnstartedActiveCourseView"
    }

    private val titleView: TextView
    private val stepCountView: TextView
    private val durationView: TextView
    private val iconView: ImageView
    private val cardView: CardView

    @ModelProp lateinit var title: CharSequence
    @ModelProp lateinit var stepCount: CharSequence
    @ModelProp lateinit var duration: CharSequence
    @CallbackProp var listener: View.OnClickListener? = null

    // Constructors

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.not_started_courses_card, this)
        titleView = findViewById(R.id.not_started_course_title)
        stepCountView = findViewById(R.id.step_count)
        durationView = findViewById(R.id.time_estimate)
        iconView = findViewById(R.id.course_color)
        cardView = findViewById(R.id.unstarted_card)
    }

    @OnViewRecycled
    fun cleanUp() {
        // Releasing the listener on recycle keeps the card from holding a callback from its
        // previous model.
        listener = null
    }

    @ModelProp
    fun color(color: Int) {
        // The colour is applied as a filter on the icon rather than as a background.
        iconView.setColorFilter(color)
    }

    @AfterPropsSet
    fun useProps() {
        // The font asset is loaded again on each bind.
        titleView.typeface = Typeface.createFromAsset(context.assets, "fonts/Source Sans Pro Semibold.ttf")
        titleView.text = title
        val stepCountText = resources.getString(R.string.course_step_count, stepCount)
        // Duration must be a numeric string in minutes, or parsing throws.
        val durationInMinutes = duration.toString().toFloat()
        // Below 60 minutes the duration is shown as minutes, and a zero duration is made invisible
        // while still taking up its space. For example, "45" gives the minutes string with 45.
        val durationText = if (durationInMinutes < 60F) {
            if (durationInMinutes == 0F) {
                durationView.visibility = View.INVISIBLE
            } else {
                durationView.visibility = View.VISIBLE
            }
            // This path parses the string again as an Int, so it must be a whole number here.
            resources.getString(R.string.course_time_estimate_min, String.format("%d",
                duration.toString().toInt()))
        } else {
            durationView.visibility = View.VISIBLE
            // From 60 minutes upward, DurationFormatter builds the text.
            DurationFormatter(context).format(durationInMinutes)
        }
        // Both strings go through Html.fromHtml, so any markup in the resources is rendered.
        stepCountView.text = Html.fromHtml(stepCountText, Html.FROM_HTML_MODE_LEGACY)
        durationView.text = Html.fromHtml(durationText, Html.FROM_HTML_MODE_LEGACY)
        // A null listener leaves the card without a click handler.
        cardView.setOnClickListener(listener)
    }
}
