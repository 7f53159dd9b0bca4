/*
 * Tabs for the summary and FAQ sections, each holding the string resource of its title.
 */
package com.dalnotix.android;

import com.dalnotix.android.axis.R;

import kotlin.enums.EnumEntries;

public enum SectionTab {
    SUMMARY(R.string.summary),
    FAQ(R.string.faq);

    private static final EnumEntries<SectionTab> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final int titleRes;

    private SectionTab(int titleRes) {
        this.titleRes = titleRes;
    }
}
