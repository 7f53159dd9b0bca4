package com.dalnotix.android.axis

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver matches a button's content slot, so these can be passed straight in as
 * button content.
 */
internal object ComposableSingletonsResetMemberPasswordViewsKt {
    @JvmField
    var resetPasswordButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.reset_password_button),
            color = colorResource(id = R.color.soft_white), // Set the color
            fontSize = 14.sp
        )
    }

    /**
     * Styled exactly like resetPasswordButtonContent, so the two button states differ only in their text.
     */
    @JvmField
    var doneButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.done),
            color = colorResource(id = R.color.soft_white), // Set the color
            fontSize = 14.sp
        )
    }
}
