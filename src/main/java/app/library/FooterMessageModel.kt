/*
 * Holds the library footer's filter state for data binding and turns it into a styled message.
 * Setting downloadedCount, languages or state notifies observers so a bound footer rebuilds.
 * buildFooter then picks one of two wordings, and the second marks a gear icon inside the text.
 */
package app.library

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.databinding.BaseObservable
import app.languages.GearIconSpan
import com.dalnotix.android.axis.R

class FooterMessageModel : BaseObservable() {

    var downloadedCount = 0
        set(value) {
            field = value
            notifyPropertyChanged(6)
        }

    var languages: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(9)
        }

    var state: LibraryFilter =
        LibraryFilter.FOOTER_HIDDEN
        set(value) {
            field = value
            notifyPropertyChanged(18)
        }

    /**
     * Three non-breaking spaces; the gear variant looks for this exact run in the formatted
     * message to place its icon.
     */
    private val placeholder = "\u00a0\u00a0\u00a0"

    private fun buildPlainFooter(context: Context): SpannableStringBuilder {

        // FOOTER_HIDDEN and any state not listed fall to the no-items message, and downloadedCount
        // picks both the plural form and the number shown.
        val message = when (state) {
            LibraryFilter.DOWNLOADED_ONLY -> context.resources.getQuantityString(
                R.plurals.new_downloaded_only_mode_filter_message,
                downloadedCount,
                downloadedCount
            )

            LibraryFilter.LANGUAGE -> context.resources.getString(
                R.string.new_language_filter_message,
                languages
            )

            LibraryFilter.FAVORITE -> context.resources.getString(R.string.favorite_inkdocs_message)
            LibraryFilter.LANGUAGE_AND_DOWNLOADED_ONLY -> context.resources.getString(R.string.new_language_and_downloaded_only_mode_filter_message)
            else -> context.resources.getString(R.string.you_got_no_inkdocs)
        }.toSpanned()

        return SpannableStringBuilder(message)
    }

    private fun buildFooterWithGear(context: Context): SpannableStringBuilder {
        val message = when (state) {
            LibraryFilter.DOWNLOADED_ONLY -> context.resources.getQuantityString(
                R.plurals.downloaded_only_mode_filter_message,
                downloadedCount,
                downloadedCount
            )

            LibraryFilter.LANGUAGE -> context.resources.getString(
                R.string.language_filter_message,
                languages
            )

            LibraryFilter.FAVORITE -> context.resources.getString(R.string.favorite_inkdocs_message)
            LibraryFilter.LANGUAGE_AND_DOWNLOADED_ONLY -> context.resources.getString(R.string.current_language_and_downloaded_only_mode_filter_message)
            else -> context.resources.getString(R.string.you_got_no_inkdocs)
        }.toSpanned()

        val ssb = SpannableStringBuilder(message)

        // The gear icon replaces the middle character of the placeholder
        val placeholderStartPos = ssb.indexOf(placeholder)
        // A message without the placeholder is returned with no icon. If the placeholder starts at
        // index 10, the span covers 11 to 12, the middle of the three spaces.
        if (placeholderStartPos != -1) {
            ssb.setSpan(
                GearIconSpan(context, R.drawable.ic_gear_med_softblack),
                placeholderStartPos + 1,
                placeholderStartPos + 2,
                0
            )
        }

        return ssb
    }

    private fun String.toSpanned(): Spanned {
        // Mode 0 is the legacy HTML mode, so markup in the string resources becomes spans.
        return Html.fromHtml(this, 0)
    }

    fun buildFooter(context: Context, useNewMessage: Boolean): SpannableStringBuilder {
        // true gives the wording without the gear, and false gives the one that places it.
        return when (useNewMessage) {
            true -> buildPlainFooter(context)
            else -> buildFooterWithGear(context)
        }

    }
}
