package com.dalnotix.android

import androidx.lifecycle.ViewModelProvider
import app.liveview.AudioViewModel

/**
 * Each call builds the audio view model factory by delegating to AudioViewModel.Initializer.
 */
internal object ViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = AudioViewModel.Initializer
}
