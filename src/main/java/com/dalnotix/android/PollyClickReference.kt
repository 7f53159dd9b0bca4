package com.dalnotix.android

/**
 * Toolbar Polly callback; each invoke calls toggleAudio on the held fragment.
 */
internal class PollyClickReference(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        fragment.toggleAudio()
    }
}
