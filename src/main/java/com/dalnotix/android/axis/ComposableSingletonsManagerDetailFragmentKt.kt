/*
 * Builds a white top app bar titled with the manager detail title. lambda2 draws the bar and
 * passes lambda1 as its title slot. The title text is clipped to a single line with an ellipsis.
 */
package com.dalnotix.android.axis

import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.dalnotix.android.withShadow

/**
 * The opt-in is required because TopAppBar and TopAppBarDefaults are marked experimental in
 * Material 3.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal object ComposableSingletonsManagerDetailFragmentKt {
    @JvmField
    var lambda1: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.manager_detail_title),
            color = colorResource(id = R.color.neutral_900),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    /**
     * lambda1 is read each time this lambda runs, so reassigning lambda1 first also changes this
     * bar's title.
     */
    @JvmField
    var lambda2: @Composable () -> Unit = {
        TopAppBar(
            title = lambda1,
            modifier = Modifier.withShadow(),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )
    }
}
