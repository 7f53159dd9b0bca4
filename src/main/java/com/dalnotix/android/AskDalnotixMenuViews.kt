/*
 * Draws a floating action button in the bottom-end corner that opens and closes a menu of Ask
 * Dalnotix actions above it. AskDalnotixActionMenu holds the open flag and reads connectivity from
 * LocalConnectivityState. It passes the online flag and AskDalnotixData down to the private menu,
 * which picks which options to draw. Each option is a padded text row that cannot be clicked while
 * offline. Callers supply one callback per option, plus onOpenFAB, which runs only when the button
 * opens the menu.
 */
package com.dalnotix.android

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.axis.R

@Composable
fun AskDalnotixActionMenu(
    askDalnotixData: AskDalnotixData,
    onShowInformativeSummary: () -> Unit,
    onShowDescriptiveSummary: () -> Unit,
    onShowAskDalnotix: () -> Unit,
    onShowFAQ: () -> Unit,
    onOpenFAB: () -> Unit
){
    // The flag lives in remember, so it survives recomposition but starts closed again if this
    // composable leaves and re-enters the composition. It drives both the menu's visibility and
    // the button's icon.
    var expanded = remember { mutableStateOf(false) }
    // Connectivity is read as state, so going offline recomposes the menu. The options stay
    // visible but stop taking clicks, rather than disappearing.
    val isOnline by LocalConnectivityState.current.isOnline.collectAsStateWithLifecycle()

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // The menu and the button share one full-size Box and are both aligned bottom-end, so the
        // menu overlaps the screen content instead of pushing it aside.
        AnimatedVisibility(
            visible = expanded.value,
            modifier = Modifier
                .align(alignment = Alignment.BottomEnd)
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(bottom = 80.dp)
            ) {
                AskDalnotixMenu(
                    isOnline,
                    askDalnotixData,
                    onShowInformativeSummary = onShowInformativeSummary,
                    onShowDescriptiveSummary = onShowDescriptiveSummary,
                    onShowAskDalnotix = onShowAskDalnotix,
                    onShowFAQ = onShowFAQ
                )
            }
        }
        // Fixed position action button at the bottom
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(horizontal = 0.dp, vertical = 16.dp)
        ) {
            // The flag is flipped before it is checked, so onOpenFAB fires only on the change from
            // closed to open. A tap while the menu is open just closes it.
            FloatingActionButton(
                onClick = {
                    expanded.value = !expanded.value
                    if (expanded.value) {
                          onOpenFAB()
                    }
                },
                containerColor = Color.White
            ) {
                // The icon switches between the inkbot drawable and a close icon, and its rotation
                // animates between 0 and 180 degrees. The content description stays the same in
                // both states.
                Icon(
                    imageVector =  if (!expanded.value) ImageVector.vectorResource(id =  R.drawable.inkbot) else Icons.Default.Close,
                    contentDescription = stringResource(id = R.string.open_ask_dalnotix_menu),
                    modifier = Modifier.graphicsLayer(
                        rotationZ = animateFloatAsState(
                            targetValue = if (expanded.value) 180f else 0f,
                            label = "AskDalnotix FAB"
                        ).value
                    ),
                    tint = Color.Black
                )
            }
        }
    }
}

@Composable
private fun AskDalnotixMenu(
    isOnline: Boolean,
    askDalnotixData: AskDalnotixData,
    onShowInformativeSummary: () -> Unit,
    onShowDescriptiveSummary: () -> Unit,
    onShowAskDalnotix: () -> Unit,
    onShowFAQ: () -> Unit
) {
    // The width is set to IntrinsicSize.Max, so the surface is as wide as the widest option label,
    // and every row shares that width.
    Surface(
        modifier = Modifier
            .width(IntrinsicSize.Max)
            .background(MaterialTheme.colorScheme.surface),
        tonalElevation = 4.dp,
        shadowElevation = 4.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top
        ) {
            // One flag controls both summary options together, while FAQ and Ask Dalnotix each
            // have their own flag. The options appear in a fixed order whichever flags are set.
            if (askDalnotixData.enableSummary) {
                AskDalnotixOption(
                    text = stringResource(R.string.informative),
                    onClick = onShowInformativeSummary,
                    enabled = isOnline
                )
                AskDalnotixOption(
                    text = stringResource(R.string.descriptive),
                    onClick = onShowDescriptiveSummary,
                    enabled = isOnline
                )
            }
            if (askDalnotixData.enableFAQ) {
                AskDalnotixOption(
                    text = stringResource(R.string.faq),
                    onClick = onShowFAQ,
                    enabled = isOnline
                )
            }
            if (askDalnotixData.enableAskDalnotix) {
                AskDalnotixOption(
                    text = stringResource(R.string.ask_dalnotix_menu_label),
                    onClick = onShowAskDalnotix,
                    enabled = isOnline
                )
            }
        }
    }

}

/**
 * Padding is applied before clickable, so the clickable area is only the text inside the 16 dp
 * vertical padding, and taps on the padding do nothing. When enabled is false, clicks are ignored,
 * but the text looks the same.
 */
@Composable
fun AskDalnotixOption(
    modifier: Modifier = Modifier,
    text: String,
    enabled:Boolean,
    onClick: () -> Unit
)  {
    Box(
        modifier = modifier
            .padding(vertical = 16.dp)
            .clickable(enabled, onClick = onClick)
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge
        )
    }


}
