/*
 * Text view that shows a duration as hours, minutes or both, using plural resources the caller
 * supplies, and hides itself when neither part is positive. setCustomView picks one of three
 * cases, builds the string from the plurals, and parses the result as HTML so the resources may
 * contain markup.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dalnotix.android.axis.R
import java.util.Locale

class TimeDurationTextView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Formats the hour count with the device locale's digits before it is passed as the format
     * argument.
     */
    private fun getString(time: Int) : String = String.format(Locale.getDefault(), "%d", time)

    fun setCustomView(timerIcon: Boolean, duration: Pair<Int, Int>, hourStringId: Int, minuteStringId: Int) {
        val hour = duration.first
        val minute = duration.second

        // For example, (1, 30) joins both plurals, (0, 45) gives minutes only, (2, 0) gives hours
        // only, and (0, 0) hides the view.
        if (hour > 0 || minute > 0) {
            // Set the timer icon
            if (timerIcon) {
                // Puts the icon at the start edge; a later call with timerIcon false does not
                // remove an icon set earlier.
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_course_step_time_icon, 0, 0, 0)
                compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.margin_5dp)
            }
            visibility = VISIBLE
            // If there are both hours and minutes, join both quantity strings
            val string = if (hour > 0 && minute > 0) {
                // The hour argument is passed as a formatted string while the minute argument is
                // passed as an Int, so each plural's format specifier must match its argument
                // type.
                val hourString = resources.getQuantityString(hourStringId, hour, getString(hour))
                "$hourString ${resources.getQuantityString(minuteStringId, minute, minute)}"
            } else if (hour < 1) {
                // Only minutes
                resources.getQuantityString(minuteStringId, minute, minute)
            } else {
                // Only hours
                resources.getQuantityString(hourStringId, hour, getString(hour))
            }
            // Flag 0 is the legacy HTML mode; this overload of Html.fromHtml needs API level 24.
            text = Html.fromHtml(string, 0)
        } else {
            // Reached only when neither hour nor minute is positive.
            visibility = GONE
        }
    }
}
