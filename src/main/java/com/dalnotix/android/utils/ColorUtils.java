package com.dalnotix.android.utils;

import android.graphics.Color;

public abstract class ColorUtils {

    public static int withAlpha(int argb, int alphaPercent) {
        final int divisor = 256;                        // scales percentages over the full byte range;
                                                        // the result is capped at the maximum alpha of 255
        int alphaArgb = Math.min(255, Math.round(alphaPercent * divisor / 100));
        return Color.argb(alphaArgb, Color.red(argb), Color.green(argb), Color.blue(argb));
    }

}
