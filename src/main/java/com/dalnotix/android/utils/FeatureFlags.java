package com.dalnotix.android.utils;

public abstract class FeatureFlags {
    /**
     * Global switch for feature flags; always true.
     */
    public static boolean isSupported() {
        return true;
    }
}
