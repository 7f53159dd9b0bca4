/*
 * Four fixed feedback reasons, each carrying the string resource id that getLabelResId returns for
 * its label.
 */
package com.dalnotix.android;

import com.dalnotix.android.axis.R;

public enum FeedbackReason {
    NOT_RELEVANT(R.string.not_relevant),
    NOT_ENOUGH(R.string.not_enough),
    NOT_FOUND(R.string.not_found),
    OTHER(R.string.other);
    
    private final int labelResId;
    
    private FeedbackReason(final int resId) {
        labelResId = resId;
    }
    
    public final int getLabelResId() {
        return labelResId;
    }
}
