package com.dalnotix.android;

import eg.a_2;

/**
 * The declaration order fixes each ordinal(), so reordering changes any stored or compared
 * ordinal.
 */
public enum FeedbackState {
    UNSET,
    LOADING,
    NEGATIVE,
    POSITIVE;

    private static final a_2 lookup = eg.b_2.a(values());
}
