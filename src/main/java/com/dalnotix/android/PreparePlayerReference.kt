package com.dalnotix.android

import app.liveview.AudioViewModel

/**
 * Forwards each audio URL to preparePlayer on the held audio view model.
 */
internal class PreparePlayerReference(
    private val audio: AudioViewModel
) : (String) -> Unit {
    override fun invoke(url: String) {
        audio.preparePlayer(url)
    }
}
