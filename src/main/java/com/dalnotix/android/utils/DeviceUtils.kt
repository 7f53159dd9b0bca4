package com.dalnotix.android.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import java.util.UUID

/**
 * Device identifier and screen size helpers.
 */
object DeviceUtils {
    /**
     * @return the stored device identifier; if none is stored yet, one is derived from a random
     * UUID, stored and returned.
     */
    @JvmStatic
    fun getOrCreateIdentifier(pref: SharedPreferences): String {
        // Once stored, the identifier is reused, so it stays the same across calls.
        pref.getString("Identifier", null)?.let {
            return it
        }

        val uuid = UUID.randomUUID().toString()
        // Keeps characters 0–13 and 23–35 of the 36-character UUID with a fixed nine-character
        // segment between them, so the result keeps the 8-4-4-4-12 layout.
        val identifier = uuid.substring(0, 14) + "4dc3-8843" + uuid.substring(23, 36)
        val editor = pref.edit()
        editor.putString("Identifier", identifier)
        editor.apply()
        return identifier
    }

    @JvmStatic
    fun getScreenSizeClass(c: Context): String {
        val wm = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (wm != null) {
            // get the exact size of the default display
            val displayManager: DisplayManager = c.getSystemService(DisplayManager::class.java)!!
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            val dispSize = Point()
            display.getSize(dispSize)

            // first convert to the device independent size
            val dm = DisplayMetrics()
            display.getMetrics(dm)
            val w = DisplayUtils.pxToDp(dispSize.x.toFloat(), dm)
            val h = DisplayUtils.pxToDp(dispSize.y.toFloat(), dm)

            // then use the orientation independent size: larger and smaller dimension
            val largerDim = w.coerceAtLeast(h).toInt()
            val smallerDim = w.coerceAtMost(h).toInt()

            // Tiers are checked from largest down; each lower tier has weaker bounds, so
            // reordering would misclassify bigger screens. Example: 1080×1920 px at density 2.625
            // gives 411×731 dp, fails large (411 < 480) and lands in normal.
            if (largerDim >= 960 && smallerDim >= 720) {
                return "android_xlarge"
            }
            if (largerDim >= 640 && smallerDim >= 480) {
                return "android_large"
            }
            if (largerDim >= 470 && smallerDim >= 320) {
                return "android_normal"
            }
            if (largerDim >= 426 && smallerDim >= 320) {
                return "android_small"
            }
            // otherwise, the screen size is reported as unknown
        }
        return "android_unknown"
    }

    /** A phone is a screen below the large size class (normal, small or unknown). */
    @Composable
    fun isPhone(): Boolean =
        getScreenSizeClass(LocalContext.current).let { it != "android_large" && it != "android_xlarge" }

    @JvmStatic
    fun isIdentifierMissing(pref: SharedPreferences): Boolean {
        return pref.getString("Identifier", null) == null
    }
}
