/*
 * Wraps a no-argument lambda as a Function0 whose invoke simply calls it.
 */
package com.dalnotix.android

internal class ActionInvoker(
    private val action: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = action()
}
