/*
 * Builds the Compose UI for a language picker: an app bar with a back action, a title, a
 * scrollable list of language tags with a check mark on the chosen row, and a save button.
 * DisplayLanguagesListScreen is the entry point: it always shows the offline banner, then either a
 * loading view or the title, the list and the save button. The list keeps the chosen row index as
 * local saveable state and reports the chosen tag upward through selectedLanguage. The caller then
 * passes its own saved choice back as selectedLanguages, which together with connectivity decides
 * whether saving is enabled.
 */
package app.language

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.dp
import androidx.core.app.LocaleManagerCompat
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.withShadow
import java.util.Locale

/**
 * Back-arrow app bar whose icon vector comes from LanguageUtils based on the dark-mode flag; the
 * container stays white either way, and the title slot is left empty.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DisplayAppbar(
    isDarkMode: Boolean,
    backNavigation: () -> Unit
) {
    TopAppBar(
        navigationIcon = {

            IconButton(
                onClick = {
                    backNavigation()
                },
                content = {
                    Icon(
                        imageVector = LanguageUtils.switchColors(isDarkMode),
                        contentDescription = null,
                        tint = colorResource(id = R.color.theme_color_primary)
                    )
                }
            )
        },
        title = {},
        modifier = Modifier.withShadow(),
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
    )
}

@Composable
fun DisplayLanguages(
    isOnline: Boolean,
    modifier: Modifier,
    languagesList: List<String>,
    selectedLanguage: (String) -> Unit
) {

    // Takes the first locale the app has set for itself, or null when none is set; rows then fall
    // back to naming each language in its own locale.
    val localeToDisplayLanguageName = LocaleManagerCompat.getApplicationLocales(LocalContext.current).get(0)

    // rememberSaveable keeps the index across configuration changes; it starts at 0, so the first
    // row shows the check mark until the user taps another.
    var selectedIndex by rememberSaveable { mutableIntStateOf(0) }

    // Updates the local check mark before forwarding the tag, and the index always comes from
    // itemsIndexed over the same list, so the lookup stays in range.
    val onLanguageClick: (Int) -> Unit = {
        selectedIndex = it
        selectedLanguage(languagesList[it])
    }

    LazyColumn(
        modifier = modifier
            .padding(8.dp)
            .background(color = Color.White)
    ) {

        // No item keys are given, so selection follows the position rather than the tag: if the
        // list order changes, the check stays on the same row number.
        itemsIndexed(languagesList) { index, language ->

            LanguageItemView(
                isSelected = isOnline,
                language = language,
                index = index,
                isCurrent = selectedIndex == index,
                displayLocale = localeToDisplayLanguageName,
                onClick = onLanguageClick,
            )
        }
    }
}

@Composable
fun DisplayLanguagesListScreen(
    modifier: Modifier,
    languagesState: NetworkState?,
    saveState: NetworkState?,
    languagesList: List<String>,
    isSelected: Boolean,
    isOnline: Boolean,
    selectedLanguage: (String) -> Unit,
    saveClicked: () -> Unit,
    selectedLanguages: String?
) {
    DisplayNoInternetBannerContent(deviceConnected = isOnline)

    // Either the list fetch or a save in progress replaces the whole content with a full-size
    // loader.
    if (languagesState == NetworkState.LOADING || saveState == NetworkState.LOADING) {
        DisplayLoadingView(Modifier.fillMaxSize())
    } else {
        TitleView()
        DisplayLanguages(
            isOnline = isOnline,
            modifier = modifier,
            languagesList = languagesList,
            selectedLanguage = selectedLanguage
        )

        // The button appears only when the caller reports a selection, and stays shown but
        // disabled while offline or with no saved choice.
        if (isSelected) {
            // Saving needs a connection and a chosen language
            SaveButtonView(
                isSelected = isOnline && selectedLanguages != null,
                onClick = { saveClicked() }
            )
        }
    }
}

@Composable
fun LanguageItemView(
    isSelected: Boolean,
    language: String,
    index: Int,
    isCurrent: Boolean,
    displayLocale: Locale?,
    onClick: (index: Int) -> Unit
) {
    // For the tag "pt-BR" the first line reads "português" (the language in its own locale) and
    // the second reads, for an English app locale, "Portuguese (Brazil)".
    val localeToDisplayTheLanguageName = Locale.forLanguageTag(language)
    val localeForDisplayName = displayLocale ?: localeToDisplayTheLanguageName
    Column(
        modifier = Modifier
            .clickable(
                enabled = isSelected,
                onClick = { onClick(index) }
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 16.dp,
                    vertical = 12.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the text column take all width left over after the optional check icon.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(weight = 5f)
            ) {
                val displayLanguage = localeToDisplayTheLanguageName.getDisplayLanguage(
                    localeToDisplayTheLanguageName
                )

                Text(
                    text = displayLanguage,
                    color = colorResource(id = R.color.neutral_900),
                    style = MaterialTheme.typography.bodyLarge
                )

                Text(
                    text = localeToDisplayTheLanguageName.getDisplayName(localeForDisplayName),
                    color = colorResource(id = R.color.neutral_900),
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            // Only the row whose index matches the local selectedIndex shows the check.
            if (isCurrent) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = colorResource(id = R.color.theme_color_primary)
                )
            }
        }

        // A divider follows every row, including the last one.
        HorizontalDivider(
            thickness = 1.dp,
            color = colorResource(id = R.color.neutral_300)
        )
    }
}

@Composable
fun SaveButtonView(
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Alpha and background both derive from the same enabled flag, and clickable(enabled =
    // isSelected) blocks taps while disabled, so the faded look and the inactive state stay in
    // step.
    Box(
        modifier = Modifier
            .alpha(isSelected.getButtonState())
            .background(color = colorResource(id = LanguageUtils.selectionColorRes(isSelected)))
            .fillMaxWidth()
            .clickable(
                enabled = isSelected,
                onClick = { onClick() }
            )
    ) {

        Text(
            text = stringResource(id = R.string.save).toUpperCase(LocaleList.current),
            modifier = Modifier
                .padding(dimensionResource(id = R.dimen.margin_15dp))
                .align(Alignment.Center),
            color = colorResource(id = R.color.white),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

@Composable
fun TitleView() {
    Text(
        text = stringResource(id = R.string.select_language).uppercase(),
        modifier = Modifier.padding(
            start = 16.dp,
            top = 32.dp,
            end = 16.dp
        ),
        color = colorResource(id = R.color.neutral_400),
        style = MaterialTheme.typography.titleSmall
    )
}
