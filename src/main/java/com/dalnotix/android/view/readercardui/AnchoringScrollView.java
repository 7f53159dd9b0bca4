package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An abstract {@link SnapBackScrollLayout} that provides basic support for maintaining an anchoring
 * view position during element rearrangement. If the anchored view changes position after a layout
 * operation, the container scrolls to a location relative to the new position of the anchored
 * view.
 */
public abstract class AnchoringScrollView extends SnapBackScrollLayout {

    interface AnchorDelegate {
        View getAnchorView();
        int getAnchorOffset(View anchoredView);
    }

    private AnchorDelegate anchorDelegate;

    public AnchoringScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Keeps the anchor point at the same distance from the scroll position across a layout. For
     * example, scroll 100, top 300 and offset 20 give a gap of 220. If the top moves to 500, the
     * view scrolls to 500 + 20 - 220 = 300.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int scrollOffset = getScrollingAxisScroll();

        // Placeholders only; they are overwritten whenever an anchor view exists, which is the
        // only case that reads them.
        int prevTop = -1;
        int prevBottom = -1;
        int prevOffset = -1;
        View anchorView = null;

        if (anchorDelegate != null) {
            anchorView = anchorDelegate.getAnchorView();
            if (anchorView != null) {
                prevTop = getVertical() ? anchorView.getTop() : anchorView.getLeft();
                prevBottom = getVertical() ? anchorView.getBottom() : anchorView.getRight();
                prevOffset = prevTop + anchorDelegate.getAnchorOffset(anchorView);
            }
        }

        super.onLayout(changed, l, t, r, b);

        if (anchorView != null) {
            int newTop = getVertical() ? anchorView.getTop() : anchorView.getLeft();
            int newBottom = getVertical() ? anchorView.getBottom() : anchorView.getRight();
            // If neither edge along the scroll axis moved, the scroll position is left alone.
            if (newTop != prevTop || newBottom != prevBottom) {
                int diff = prevOffset - scrollOffset;
                // The anchor offset is asked for again after layout, so it may differ from the one
                // taken before.
                scrollToAxis(newTop + anchorDelegate.getAnchorOffset(anchorView) - diff);
            }
        }
    }

    public void setAnchoringScrollViewDelegate(AnchorDelegate anchorDelegate) {
        this.anchorDelegate = anchorDelegate;
    }
}
