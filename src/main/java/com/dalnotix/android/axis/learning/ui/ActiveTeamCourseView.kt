/*
 * Shows one team course as a card with a title in a bundled semibold font, a member count line, a
 * styled completion line and a tinted cover icon. Epoxy sets the click listener, title and member
 * count as properties and then calls useProps, which copies them into the inflated child views.
 * For that reason title and memberCount must be set before useProps runs. completionText and
 * coverColor instead write straight to their views as soon as they are set. On recycle only the
 * listener property is cleared.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.airbnb.epoxy.OnViewRecycled
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.axis.R
import java.util.Locale

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class ActiveTeamCourseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    @set:CallbackProp
    var listener: OnClickListener? = null

    @set:TextProp
    lateinit var title: CharSequence

    @set:TextProp
    lateinit var memberCount: CharSequence
    private val colorIcon: ImageView
    private val titleView: TextView
    private val memberView: TextView
    private val completionCountView: TextView
    private val itemView: CardView

    init {
        inflate(context, R.layout.active_team_courses_card, this)
        titleView = findViewById(R.id.active_team_course_title)!!
        memberView = findViewById(R.id.member_text)!!
        completionCountView = findViewById(R.id.completion_text)!!
        itemView = findViewById(R.id.active_team_card)!!
        colorIcon = findViewById(R.id.course_color)!!


    }


    /**
     * This runs after Epoxy has set all props. Reading title or memberCount here throws if either
     * lateinit property was never set. The font is loaded from assets again on every call.
     */
    @AfterPropsSet
    fun useProps() {
        val customFont =
            Typeface.createFromAsset(context.assets, "fonts/Source Sans Pro Semibold.ttf")
        titleView.typeface = customFont
        titleView.text = title
        itemView.setOnClickListener(listener)
        memberView.text = memberCount

    }

    @OnViewRecycled
    fun cleanUp() {
        this.listener = null
    }

    /**
     * Every Annotation span keyed "style" becomes bold, and it also gets the success_800 color
     * only when the count is above zero. For example, 0 gives bold, uncolored annotated text,
     * while 4 gives bold, colored text showing 4.
     */
    @ModelProp
    fun completionText(completedCount: Int) {

        // The string resource must carry annotation markup so that getText returns a
        // SpannedString; otherwise this cast fails.
        val completionText = completionCountView.context.getText(
            R.string.team_course_completion_count
        ) as SpannedString

        val formattedText = SpannableString(completionText)


        // Span positions are read from the original text and applied to the copy, which has the
        // same characters.
        val annotations = completionText.getSpans(0, completionText.length, Annotation::class.java)
        annotations.filter { it.key == "style" }
            .forEach {
                if (completedCount > 0) {
                    formattedText.setSpan(
                        ForegroundColorSpan(completionCountView.resources.getColor(R.color.success_800, null)),
                        completionText.getSpanStart(it),
                        completionText.getSpanEnd(it),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                formattedText.setSpan(
                    StyleSpan(Typeface.BOLD), completionText.getSpanStart(it),
                    completionText.getSpanEnd(it),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

                )
            }


        // Each %s is replaced by the count, formatted in the default locale, and the spans added
        // above stay on the surrounding text.
        completionCountView.text = TextUtils.replace(
            formattedText,
            arrayOf("%s"),
            arrayOf<CharSequence>(String.format(Locale.getDefault(), "%d", completedCount))
        )
    }

    /**
     * Tints the cover icon with the given color int.
     */
    @ModelProp
    fun coverColor(color: Int) {
        colorIcon.setColorFilter(color)
    }
}
