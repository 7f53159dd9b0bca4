/*
 * Three relevance feedback values; each carries a fixed label from getLabel() that differs from
 * its name().
 */
package com.dalnotix.android;

import kotlin.enums.EnumEntries;

public enum RelevanceFeedback {
    NEGATIVE("NotRelevant"),
    POSITIVE("Relevant"),
    REJECTED("RejectedPrompts");

    private static final EnumEntries<RelevanceFeedback> lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public final String getLabel() {
        return label;
    }

    private final String label;

    private RelevanceFeedback(String label) {
        this.label = label;
    }
}
