/*
 * Draws the languages string resource as a single bold line coloured with neutral_900. Other
 * screens reach it through LanguageViewsSingletons.
 */
package app.language

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dalnotix.android.axis.R

@Composable
fun LanguageTitleContent() {
    Text(
        text = stringResource(R.string.languages),
        color = colorResource(R.color.neutral_900),
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}
