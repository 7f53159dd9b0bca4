/*
 * Lists four feedback states: unset, loading, negative and positive.
 */
package com.dalnotix.android;

import kotlin.enums.EnumEntries;

public enum FeedbackState {
    UNSET,
    LOADING,
    NEGATIVE,
    POSITIVE;

    private static final EnumEntries<FeedbackState> lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
