/*
 * Renders a full-width workflow action button and picks a phone or tablet layout from the caller's
 * isPhone flag. Both variants take a string resource id for the label and a click callback. They
 * use the same enabled/disabled colour scheme and fade by the alpha that getButtonState returns.
 * The phone variant is a flat clickable bar. The tablet variant floats an extended action button
 * at the bottom centre of a padded box.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState

/**
 * Only dispatches. buttonText is a string resource id, not literal text, and is passed through
 * unchanged with the enabled flag and callback.
 */
@Composable
fun WorkFlowsActionButton(
    buttonEnabled: Boolean,
    isPhone: Boolean,
    buttonText: Int,
    onClick: () -> Unit
) {
    if (isPhone) {
        WorkFlowsActionButtonForPhone(
            buttonEnabled = buttonEnabled,
            buttonText = buttonText,
            onClick = onClick
        )
    } else {
        WorkFlowsActionButtonForTablet(
            buttonEnabled = buttonEnabled,
            buttonText = buttonText,
            onClick = onClick
        )
    }
}

@Composable
fun WorkFlowsActionButtonForPhone(buttonEnabled: Boolean, buttonText: Int, onClick: () -> Unit) {
    // Starts from the disabled colours and switches them only when enabled, so any false value
    // shows the greyed scheme.
    var textColor = R.color.neutral_300
    var bgColor = R.color.light_gray_35

    if (buttonEnabled) {
        textColor = R.color.white
        bgColor = R.color.action_800
    }

    // clickable(enabled = buttonEnabled) makes the whole bar ignore taps while disabled, on top of
    // the faded look.
    Box(
        modifier = Modifier
            .alpha(buttonEnabled.getButtonState())
            .background(colorResource(bgColor))
            .fillMaxWidth()
            .clickable(enabled = buttonEnabled, onClick = { onClick() })
    ) {
        Text(
            text = stringResource(buttonText).capitalize(LocaleList.current),
            modifier = Modifier
                .padding(dimensionResource(R.dimen.margin_15dp))
                .align(Alignment.Center),
            color = colorResource(textColor),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp
        )
    }
}

@Composable
fun WorkFlowsActionButtonForTablet(buttonEnabled: Boolean, buttonText: Int, onClick: () -> Unit) {
    var textColor = R.color.neutral_300
    var bgColor = R.color.light_gray_35

    if (buttonEnabled) {
        textColor = R.color.white
        bgColor = R.color.action_800
    }
    // Padding comes before clickable, so the 40dp strip below the button is outside the clickable
    // area.
    Box(
        modifier = Modifier
            .alpha(buttonEnabled.getButtonState())
            .fillMaxWidth()
            .padding(bottom = dimensionResource(R.dimen.margin_40dp))
            .clickable(enabled = buttonEnabled, onClick = { onClick() }),
        contentAlignment = Alignment.BottomCenter
    ) {
        ExtendedFloatingActionButton(
            onClick = { if (buttonEnabled) onClick() },
            containerColor = colorResource(bgColor),
        ) {
            Text(
                text = stringResource(buttonText).toUpperCase(LocaleList.current),
                modifier = Modifier.padding(
                    horizontal = dimensionResource(R.dimen.margin_38dp),
                    vertical = dimensionResource(R.dimen.margin_18dp)
                ),
                color = colorResource(textColor),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
