package com.dalnotix.android.ask.api

import androidx.annotation.Keep
import com.dalnotix.android.firebase.ComprehendConfiguration
import zc.c_2

@Keep
class SanitizePromptParams(
    @c_2("prompt")
    val prompt: String,
    @c_2("configuration")
    val configuration: ComprehendConfiguration
)
