/*
 * Callable wrapper that runs the given back-navigation action when invoked.
 */
package com.dalnotix.android.forms.views

internal class WorkflowsAppbarBackNavigation(
    private val backNavigation: () -> Unit,
) : () -> Unit {
    override fun invoke() = backNavigation()
}
