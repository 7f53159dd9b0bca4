/*
 * Keeps composable content lambdas as properties of one object, so every reader gets the same
 * instance rather than a new lambda. They fill the button, placeholder and icon slots of the
 * negative feedback view.
 */
package com.dalnotix.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

/**
 * Shared lambda instances used by the Ask Dalnotix negative feedback view.
 */
object AskDalnotixNegativeFeedbackSingletons {
    /**
     * Content for a button's RowScope slot. The label is read from the submit string resource, so
     * it follows the app's locale.
     */
    val submitButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.submit),
            fontSize = 18.sp,
        )
    }

    /**
     * Draws nothing wherever it is used.
     */
    val placeholderLambda: @Composable () -> Unit = { }

    /**
     * The tint is read from MaterialTheme when composed, so it follows the surrounding theme.
     */
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "close",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
