/*
 * Provides two independent composables for resetting a password. One is a bold 18sp single-line
 * title taken from the reset_password string. The other is a close icon tinted black.
 */
package com.dalnotix.android.axis

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsResetMemberPasswordFragmentKt {
    /**
     * maxLines = 1 together with Ellipsis keeps a long translation from wrapping the title onto a
     * second line.
     */
    @JvmField
    var lambda1: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.reset_password),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    /**
     * The tint is the fixed Color.Black constant rather than a color resource, so resources cannot
     * change it.
     */
    @JvmField
    var lambda2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "close",
            tint = Color.Black
        )
    }
}
