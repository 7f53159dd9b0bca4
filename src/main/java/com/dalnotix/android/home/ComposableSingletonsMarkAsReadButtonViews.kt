/*
 * Builds FeaturedContentActionButton in every pairing of enabled and isPhone, each inside a
 * full-width Surface. Lambdas come in pairs: an odd-numbered one draws the button with a click
 * handler that does nothing, and the next even-numbered one passes it as the Surface content.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object MarkAsReadButtonViewsSingletons {
    /**
     * Enabled, not phone; onClick is empty, so tapping has no effect.
     */
    internal val `lambda-1`: @Composable () -> Unit =
        {
            FeaturedContentActionButton(
                enabled = true,
                isPhone = false,
                modifier = Modifier,
                onClick = { },
            )
        }

    /**
     * lambda-1 is read only when this lambda runs, so the Surface always gets that same shared
     * instance.
     */
    internal val `lambda-2`: @Composable () -> Unit =
        {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                content = `lambda-1`,
            )
        }

    /**
     * Enabled, phone layout.
     */
    internal val `lambda-3`: @Composable () -> Unit =
        {
            FeaturedContentActionButton(
                enabled = true,
                isPhone = true,
                modifier = Modifier,
                onClick = { },
            )
        }

    internal val `lambda-4`: @Composable () -> Unit =
        {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                content = `lambda-3`,
            )
        }

    /**
     * Disabled, not phone.
     */
    internal val `lambda-5`: @Composable () -> Unit =
        {
            FeaturedContentActionButton(
                enabled = false,
                isPhone = false,
                modifier = Modifier,
                onClick = { },
            )
        }

    internal val `lambda-6`: @Composable () -> Unit =
        {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                content = `lambda-5`,
            )
        }

    /**
     * Disabled, phone layout.
     */
    internal val `lambda-7`: @Composable () -> Unit =
        {
            FeaturedContentActionButton(
                enabled = false,
                isPhone = true,
                modifier = Modifier,
                onClick = { },
            )
        }

    internal val `lambda-8`: @Composable () -> Unit =
        {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                content = `lambda-7`,
            )
        }
}
