/*
 * Collects helpers for the language screen: picking an icon and a colour resource from a selected
 * flag, ordering the language list, and setting the app-wide locale through AppCompatDelegate.
 * setAppLocale is the one place that changes the locale, and resetLanguage and
 * applyPreferredLanguage both go through it.
 */
package app.language

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.os.LocaleListCompat
import com.dalnotix.android.axis.R
import com.dalnotix.s9object.LanguagePreferenceData
import java.util.Locale

object LanguageUtils {

    fun switchColors(selected: Boolean): ImageVector =
        if (selected) Icons.Filled.Close
        else Icons.AutoMirrored.Filled.ArrowBack

    fun selectionColorRes(selected: Boolean): Int =
        if (selected) R.color.action_800
        else R.color.neutral_400

    // Moves the selected language (or the default one, if the selection is not in the list) to the front.
    fun prioritizeLanguage(
        languagesList: MutableList<String>,
        selectedLanguage: String?,
        defaultLanguage: String,
    ): MutableList<String> {
        val prioritized = selectedLanguage ?: defaultLanguage
        // If the preferred tag is not in the list, the default is used instead. For example, the
        // list [fr, de, en] with selected "es" and default "en" gives validLanguage "en".
        val validLanguage = if (languagesList.contains(prioritized)) prioritized else defaultLanguage

        // When even the default is absent, indexOf returns -1 and the list comes back unchanged.
        // The list is changed in place and also returned, so [fr, de, en] with "en" becomes [en,
        // fr, de].
        languagesList.indexOf(validLanguage)
            .takeIf { it != -1 }
            ?.let { index ->
                languagesList.removeAt(index)
                languagesList.add(0, validLanguage)
            }

        return languagesList
    }

    fun resetLanguage() {
        setAppLocale("")
    }

    fun setAppLocale(languageTag: String) {
        val appLocale = LocaleListCompat.forLanguageTags(languageTag)
        AppCompatDelegate.setApplicationLocales(appLocale)
    }

    fun applyPreferredLanguage(data: LanguagePreferenceData?) {
        val systemLanguageTag = Locale.getDefault().toLanguageTag()
        // Calls setAppLocale only when the stored value differs from the device's default tag, and
        // a null preference leaves the locale untouched.
        data?.takeIf { it.value != systemLanguageTag }?.let { pref ->
            setAppLocale(pref.value)
        }
    }
}
