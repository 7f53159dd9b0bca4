package com.dalnotix.android;

import com.dalnotix.android.axis.R;

import java.util.Map;

import yf.s_2;

public abstract class TabIds {
    public static final int homeTabId = R.id.home_tab;
    public static final int libraryTabId = R.id.library_tab;
    public static final int trainingTabId = R.id.training_tab;
    public static final int alertsTabId = R.id.alerts_tab;
    public static final int profileTabId = R.id.profile_tab;

    /**
     * Maps tab names to the same menu ids as the constants above, so the two must be kept in step.
     */
    private static final Map tabIdsByName =
            zf.n0_2.k(
                    s_2.a("home_tab", R.id.home_tab),
                    s_2.a("library_tab", R.id.library_tab),
                    s_2.a("training_tab", R.id.training_tab),
                    s_2.a("alerts_tab", R.id.alerts_tab),
                    s_2.a("profile_tab", R.id.profile_tab)
            );

    /**
     * This returns the shared map itself, not a copy.
     */
    public static final Map getTabIdsByName() {
        return tabIdsByName;
    }
}
