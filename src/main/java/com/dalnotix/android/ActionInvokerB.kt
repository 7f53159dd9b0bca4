/*
 * Adapts a plain lambda to Function0, and invoke forwards each call with no extra work.
 */
package com.dalnotix.android

/**
 * Executes another action
 */
internal class ActionInvokerB(
    private val action: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = action()
}
