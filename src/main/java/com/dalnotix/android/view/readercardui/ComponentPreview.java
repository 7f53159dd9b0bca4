/*
 * An abstract RelativeLayout that is either collapsed to zero height or expanded to the height its
 * subclass reports. It switches by rewriting its own layout params, and one hidden flag records
 * which state it is in. Subclasses supply the content refresh, the title and the full height, and
 * the class holds a delegate plus an upper-or-lower placement flag for the cards that host it.
 */
package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnotix.android.utils.DisplayUtils;

/**
 * A card's preview layout with a title, which can be collapsed and expanded.
 */
public abstract class ComponentPreview extends RelativeLayout {
    
    interface PreviewDelegate {
        public void onPreviewStateChanged(ComponentPreview preview);
    }
    
    private PreviewDelegate delegate;
    /**
     * Selects which edge getBounceDestination reports.
     */
    private boolean upperPreview;
    private boolean hidden;

    public ComponentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public abstract void refresh();
    public abstract boolean isExpandable();
    public abstract int getFullHeight();
    public abstract void setCollapsedHeight(int height);
    public abstract void setTitle(final CharSequence text);
    
    public boolean isAnimating() {
        return false;
    }
    
    /**
     * Runs only when not already hidden, so a second call leaves the layout params alone.
     */
    public void collapse() {
        if(!getHidden()) {
            hidden = true;
            
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Zero dp converts to a layout height of 0 px.
            lp.height = (int)DisplayUtils.dpToPx(0, getResources().getDisplayMetrics());
            setLayoutParams(lp);
        }
    }
    
    public void expand() {
        // getFullyShown is simply !hidden, so this body runs only when the preview is currently
        // collapsed.
        if(!getFullyShown()) {
            hidden = false;
            
            ViewGroup.LayoutParams lp = getLayoutParams();
            // getFullHeight is passed through dpToPx, so subclasses must return the full height in
            // dp, not pixels.
            lp.height = (int)DisplayUtils.dpToPx(getFullHeight(), getResources().getDisplayMetrics());
            setLayoutParams(lp);
        }
    }

    public int getBounceDestination() {
        // An upper preview reports its bottom edge and a lower one its top edge, both in the
        // parent's coordinates.
        return getIsUpperPreview() ? getBottom() : getTop();
    }
    
    public PreviewDelegate getDelegate() {
        return delegate;
    }

    public boolean getFullyShown() {
        return !hidden;
    }
    
    public boolean getHidden() {
        return hidden;
    }
    
    public boolean getIsUpperPreview() {
        return upperPreview;
    }
    
    public int getPreviewBottom() {
        return getBottom();
    }

    public int getPreviewTop() {
        return getTop();
    }

    public void setDelegate(PreviewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setIsUpperPreview(boolean upperPreview) {
        this.upperPreview = upperPreview;
    }
    
}
