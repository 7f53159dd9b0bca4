/*
 * A Spinner whose isMeasuring returns true only while its own onMeasure runs, so code it calls
 * back into can tell that pass apart from other calls.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner view that reports if it is currently in measure pass
 */
public class DynamicSizeSpinner extends Spinner {

    private boolean measuring;

    public DynamicSizeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isMeasuring() {
        return measuring;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before calling super, so anything the base measure calls back into sees true.
        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring = false;
    }
}
