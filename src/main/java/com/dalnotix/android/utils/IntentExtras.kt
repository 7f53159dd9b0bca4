/*
 * Reads a typed Parcelable extra from an Intent. On API 33 and above it uses the class-checked
 * overload, and below that the untyped one. IntentExtras exposes the same read as a static method
 * for Java.
 */
package com.dalnotix.android.utils

import android.content.Intent
import android.os.Build
import android.os.Parcelable
// Intent's own getExtra(String, Object) would otherwise win over the extension below.
import com.dalnotix.android.utils.getExtra as getTypedExtra

@Suppress("DEPRECATION", "NewApi")
fun <T : Parcelable> Intent.getExtra(name: String, dataClass: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(name, dataClass)
    } else {
        getParcelableExtra(name)
    }

object IntentExtras {
    @JvmStatic
    fun <T : Parcelable> getExtra(intent: Intent, name: String, dataClass: Class<T>): T? =
        intent.getTypedExtra(name, dataClass)
}
