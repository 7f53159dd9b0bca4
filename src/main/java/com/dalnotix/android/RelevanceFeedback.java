package com.dalnotix.android;

import eg.a_2;

public enum RelevanceFeedback {
    /**
     * Each label is fixed, differs from the constant name, and is returned by getLabel.
     */
    NEGATIVE("NotRelevant"),
    POSITIVE("Relevant"),
    REJECTED("RejectedPrompts");

    private static final a_2 lookup = eg.b_2.a(values());

    public final String getLabel() {
        return label;
    }

    private final String label;

    private RelevanceFeedback(String label) {
        this.label = label;
    }
}
