/*
 * Shows a step description that switches between a collapsed view of its first five lines and the
 * full text. Each view ends in a coloured, tappable label. displayShowMore cuts the description
 * and appends a "show more" label whose MyClickable calls displayShowLess when tapped.
 * displayShowLess shows the whole description with a "show less" label whose MyClickable calls
 * displayShowMore again. Both keep the original full description in the span, so each switch
 * starts from the complete text rather than a truncated copy.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dalnotix.android.axis.R

class StepDescriptionTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attributeSet, defStyle) {

    private fun displayShowLess(description: Spanned) {
        val showMoreText = resources.getString(R.string.show_less_text)
        maxLines = Integer.MAX_VALUE
        val newDescription = "$description$showMoreText"
        val spannableString = SpannableString(newDescription)
        val showLessTextIndex = newDescription.indexOf(showMoreText)
        val color = context.getColor(R.color.action_800)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            showLessTextIndex,
            showLessTextIndex + showMoreText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            MyClickable(false, description),
            showLessTextIndex,
            showLessTextIndex + showMoreText.length,
            0
        )
        // LinkMovementMethod sends taps to the ClickableSpan; without it the label would not
        // respond.
        movementMethod = LinkMovementMethod.getInstance()
        text = spannableString
    }

    private fun displayShowMore(description: Spanned) {
        // Needs a laid-out view with at least step_description_max_lines lines of text.
        // getLineEnd(4) gives the character offset just past the fifth line.
        val totalMaxedOutCharacters = layout.getLineEnd(step_description_max_lines - 1)
        maxLines = step_description_max_lines
        val showLessText = " " + resources.getString(R.string.show_more_text)
        // Leaves room for the label plus one character so the result still fits in five lines.
        // Example: if line five ends at offset 300 and the label with its leading space is 10
        // characters, the end is 300 - 11 = 289, so the first 289 characters are kept.
        val newDescription = description.subSequence(
            0,
            totalMaxedOutCharacters - (showLessText.length + 1)
        )
        val updateDescriptionText = "$newDescription$showLessText"
        val spannableString = SpannableString(updateDescriptionText)
        val showLessTextIndex = updateDescriptionText.indexOf(showLessText)
        val color = context.getColor(R.color.action_800)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            showLessTextIndex,
            showLessTextIndex + showLessText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            MyClickable(true, description),
            showLessTextIndex,
            showLessTextIndex + showLessText.length,
            0
        )
        movementMethod = LinkMovementMethod.getInstance()
        text = spannableString
    }

    companion object {
        // initial show number lines
        private const val step_description_max_lines = 5
    }

    /**
     * When show is true, the label is the "show more" one, so a tap expands the text; when false,
     * a tap collapses it.
     */
    inner class MyClickable(val show: Boolean = false, val description: Spanned) : ClickableSpan() {
        override fun onClick(v: View) {
            if (show) {
                displayShowLess(description = description)
            } else {
                displayShowMore(description)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // super is not called, so the default link colour is not applied and the
            // ForegroundColorSpan colour stays; only the underline is turned off.
            ds.isUnderlineText = false
        }
    }
}
