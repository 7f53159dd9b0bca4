/*
 * Fills a text view from an optional (hours, minutes) pair. Null shows a not-completed string, a
 * duration whose parts are both zero or less hides the view, and any other duration becomes
 * localized plural phrases rendered through HTML. Tablet layouts also switch the text color.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ScreenLayoutUtils
import java.util.Locale

class DurationOrTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private fun setString(text: String) {
        // Strings pass through HTML parsing, so markup in the resource strings is rendered rather
        // than shown literally.
        this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Shows the duration as (hours, minutes), or a "not completed" text when it is null.
     */
    fun setCustomView(duration: Pair<Int, Int>?) {

        val isTablet = ScreenLayoutUtils.isTabletLayout(context)
        // Resets to visible on each call, since an earlier zero duration may have set the view to
        // GONE.
        visibility = View.VISIBLE
        if (duration == null) {
            var text: String
            text = resources.getString(R.string.assignee_detail_step_progress_not_completed_text)
            setString(text)
            if (isTablet) {
                setTextColor(resources.getColor(R.color.neutral_900, resources.newTheme()))
            }

        } else {
            val hours = duration.first
            val minutes = duration.second

            // Hides only when both parts are zero or less; for example (0, 0) and (0, -5) both
            // hide the view.
            if (hours <= 0 && minutes <= 0) {
                visibility = View.GONE
            } else {

                if (isTablet) {
                    setTextColor(resources.getColor(R.color.neutral_600, resources.newTheme()))
                }
                val hourString = String.format(Locale.getDefault(), "%d", hours)
                val minutesString = String.format(Locale.getDefault(), "%d", minutes)

                var text = ""
                var min_pluralSubst: String
                // When both parts are positive, as in (2, 15), the hour and minute plurals are
                // joined with a space.
                if (hours > 0 && minutes > 0) {
                    min_pluralSubst = resources.getQuantityString(
                        R.plurals.course_steps_durationInHours_unbolded, hours, hourString
                    ) + " " + resources.getQuantityString(
                        R.plurals.course_steps_durationInMinutes_unbolded, minutes, minutesString
                    )

                    text += min_pluralSubst

                } else {
                    // Here one part is zero or less: hours below one, as in (0, 45), shows only
                    // minutes; otherwise, as in (3, 0), only hours are shown.
                    if (hours < 1) {
                        min_pluralSubst = resources.getQuantityString(
                            R.plurals.course_steps_durationInMinutes_unbolded,
                            minutes,
                            minutesString
                        )

                        text += min_pluralSubst
                    } else {
                        min_pluralSubst = resources.getQuantityString(
                            R.plurals.course_steps_durationInHours_unbolded, hours, hourString
                        )
                        text += min_pluralSubst
                    }
                }
                setString(text)

            }
        }
    }
}
