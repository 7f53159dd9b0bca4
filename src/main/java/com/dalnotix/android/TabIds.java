/*
 * Exposes the resource ids of five tabs, both as constants and through a map from each tab's id
 * name to its id.
 */
package com.dalnotix.android;

import com.dalnotix.android.axis.R;

import java.util.Map;

import kotlin.collections.MapsKt;

import static kotlin.TuplesKt.to;

public abstract class TabIds {
    public static final int homeTabId = R.id.home_tab;
    public static final int libraryTabId = R.id.library_tab;
    public static final int trainingTabId = R.id.training_tab;
    public static final int alertsTabId = R.id.alerts_tab;
    public static final int profileTabId = R.id.profile_tab;

    /**
     * The keys are the id resource names, so "library_tab" maps to R.id.library_tab; the map is
     * built once, and getTabIdsByName() returns that same instance on every call.
     */
    private static final Map<String, Integer> tabIdsByName =
            MapsKt.mapOf(
                    to("home_tab", R.id.home_tab),
                    to("library_tab", R.id.library_tab),
                    to("training_tab", R.id.training_tab),
                    to("alerts_tab", R.id.alerts_tab),
                    to("profile_tab", R.id.profile_tab)
            );

    public static final Map<String, Integer> getTabIdsByName() {
        return tabIdsByName;
    }
}
