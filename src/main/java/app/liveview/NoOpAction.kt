package app.liveview

/**
 * Shared callback that ignores its call, used where a handler is required.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
