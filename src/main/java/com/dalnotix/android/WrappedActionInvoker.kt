package com.dalnotix.android

/**
 * Executes an action with slight indirection.
 */
internal class WrappedActionInvoker(
    private val action: () -> Unit
) : Function0<Unit> {
    /**
     * Each invoke forwards straight to the stored action, returning Unit.
     */
    override fun invoke() = action()
}
