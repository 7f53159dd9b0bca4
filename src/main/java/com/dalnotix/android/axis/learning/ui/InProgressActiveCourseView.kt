/*
 * Epoxy model view that draws one in-progress course card with a title, a progress bar with its
 * text and a tinted icon, and handles clicks on the card. The @ModelProp setters write straight to
 * the child views. The text and callback properties are only stored, and useProps copies them onto
 * the views after Epoxy has set every prop. So title and stepProgressText must be set before
 * useProps runs, or the lateinit reads throw.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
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

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class InProgressActiveCourseView
  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
  ) : FrameLayout(context, attrs, defStyleAttr) {

  private val titleView: TextView
  private val progressView: ProgressBar
  private val progressTextView: TextView
  private val cardView: CardView
  private val iconView: ImageView

  @set:CallbackProp
  var recentCourseClickListener: View.OnClickListener? = null

  @set:TextProp
  lateinit var title: CharSequence

  @set:TextProp
  lateinit var stepProgressText: CharSequence

  init {
    // Inflating with this as the root attaches the card layout as a child, so the lookups below
    // find its views.
    inflate(context, R.layout.in_progress_courses_card, this)
    titleView = findViewById(R.id.in_progress_course_title)
    progressView = findViewById(R.id.progress_bar)
    progressTextView = findViewById(R.id.progress_text)
    cardView = findViewById(R.id.in_progress_card)
    iconView = findViewById(R.id.course_color)
  }

  @ModelProp
  fun color(color: Int) {
    // Tints the icon with the given color int, using the default color-filter mode.
    iconView.setColorFilter(color)
  }

  @ModelProp
  fun progressMax(progressMax: Int) {
    progressView.max = progressMax
  }

  @ModelProp
  fun progressValue(progressValue: Int) {
    progressView.progress = progressValue
  }

  @AfterPropsSet
  fun useProps() {
    // The typeface is loaded from the app's assets on every bind, before the text is applied.
    titleView.typeface = Typeface.createFromAsset(context.assets, "fonts/Source Sans Pro Semibold.ttf")
    titleView.text = title
    progressTextView.text = stepProgressText
    // Passing a null listener removes any listener left by an earlier bind of this reused view.
    cardView.setOnClickListener(recentCourseClickListener)
  }

  companion object {
    private const val TAG = "InProgressActiveCourseView"
  }
}
