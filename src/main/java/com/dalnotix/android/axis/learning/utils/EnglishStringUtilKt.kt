/*
 * Extensions read a string or string-array resource in US English whatever the device locale is,
 * through a context built from a copied configuration.
 */
@file:JvmName("EnglishStringUtilKt")

package com.dalnotix.android.axis.learning.utils

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import java.util.Locale

fun Context.getEnglishString(@StringRes stringId: Int): String {
    // Copying keeps this context's own configuration unchanged when the locale is overridden.
    val config = Configuration(resources.configuration)
    config.setLocale(Locale("en", "US"))
    return createConfigurationContext(config)
        .resources.getString(stringId)
}

fun Context.getEnglishStringArray(@ArrayRes arrayId: Int): Array<String> {
    val config = Configuration(resources.configuration)
    config.setLocale(Locale("en", "US"))
    return createConfigurationContext(config)
        .resources.getStringArray(arrayId)
}
