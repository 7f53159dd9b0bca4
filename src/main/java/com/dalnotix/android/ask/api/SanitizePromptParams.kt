/*
 * Pairs a prompt with a ComprehendConfiguration for Gson under the keys prompt and configuration;
 * @Keep shields the class from code shrinking.
 */
package com.dalnotix.android.ask.api

import androidx.annotation.Keep
import com.dalnotix.android.firebase.ComprehendConfiguration
import com.google.gson.annotations.SerializedName

@Keep
class SanitizePromptParams(
    @SerializedName("prompt")
    val prompt: String,
    @SerializedName("configuration")
    val configuration: ComprehendConfiguration
)
