package com.dalnotix.android;

import com.dalnotix.android.axis.R;

import eg.a_2;
import eg.b_2;

/**
 * Section tabs; each holds the string resource of its title.
 */
public enum SectionTab {
    SUMMARY(R.string.summary),
    FAQ(R.string.faq);

    private static final a_2 entries = b_2.a(values());
    private final int titleRes;

    private SectionTab(int titleRes) {
        this.titleRes = titleRes;
    }
}
