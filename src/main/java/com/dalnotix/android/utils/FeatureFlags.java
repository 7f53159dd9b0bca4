package com.dalnotix.android.utils;

public abstract class FeatureFlags {
    /**
     * Global switch for feature flags; always true.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Switch for keeping the analytics user id (the "UserKeyAnalytics" preferences); always true.
     */
    public static boolean isUserKeyAnalyticsEnabled() {
        return true;
    }
}
