/*
 * Treats a device as a tablet when the screen-size class in its resource configuration is large or
 * xlarge.
 */
package com.dalnotix.android.utils;

import android.content.Context;
import android.content.res.Configuration;

abstract public class ScreenLayoutUtils {

    /**
     * Are we loading a tablet?
     */
    public static boolean isTabletLayout(Context context) {
        // The mask isolates the size bits, so small, normal and undefined sizes give false.
        boolean xlarge = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean large = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return xlarge || large;
    }

}
