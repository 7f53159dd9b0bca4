package com.dalnotix.android

import app.liveview.AudioViewModel

/**
 * Forwards each audio URL to play on the held audio view model, which prepares the player.
 */
internal class PreparePlayerReference(
    private val audio: AudioViewModel
) : (String) -> Unit {
    override fun invoke(url: String) {
        audio.play(url)
    }
}
