/*
 * Holds the language title composable as a lambda that other screens can reuse.
 */
package app.language

import androidx.compose.runtime.Composable

object LanguageViewsSingletons {
    val languageViewsContent: @Composable () -> Unit = { LanguageTitleContent() }
}
