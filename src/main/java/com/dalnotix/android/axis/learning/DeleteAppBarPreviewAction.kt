/*
 * Provides a parameterless callback whose invocation has no effect and returns Unit.
 */
package com.dalnotix.android.axis.learning

private object DeleteAppBarPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
