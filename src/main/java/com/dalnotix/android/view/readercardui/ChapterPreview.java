/*
 * Reader card preview that turns the pull height given to setCollapsedHeight into a rotating arrow
 * and a two-step open gesture. Pulling to at least the view height and then calling refresh arms
 * it; once armed, extra pull up to arrowTravel turns the arrow, and a refresh at exactly height
 * plus arrowTravel notifies the delegate. While armed, the bounce target and the outer preview
 * edge shift by arrowTravel. Touches swap the pressed background and also notify the delegate on
 * release at exactly the view height.
 */
package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableResources;
import app.resources.IdResources;
import com.dalnotix.android.utils.DisplayUtils;

/**
 * Reader card preview that opens the adjacent chapter when it is pulled past its
 * full height and released, or when it is tapped while fully shown.
 */
public class ChapterPreview extends ComponentPreview {

    private ImageView  arrowView;
    private TextView   titleView;
    private ImageView  iconView;
    private TextView   nextChapterView;

    // Set once the preview has been released after being pulled to its full height.
    private boolean armed;
    // True while the preview is pulled to at least its full height.
    private boolean fullyPulled;

    // True when armed and pulled past the full height by the whole arrow travel distance.
    private boolean readyToOpen;

    // Last height passed to setCollapsedHeight
    private int pullDistance;

    // Extra pull distance over which the arrow rotates
    private int arrowTravel;
    private int paddingStart;
    private int paddingEnd;

    public ChapterPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //////////////////////////////////////////////////////////////////

    @Override
    public void setCollapsedHeight(int height) {
        pullDistance = height;
        fullyPulled = height >= getHeight();
        // Armed only survives while the pull stays at full height; dropping below it clears the
        // arm, so the gesture must start over.
        armed = armed && fullyPulled;
        // Extra pull beyond the view height, clamped to 0..arrowTravel, maps linearly onto 0..180
        // degrees; e.g. half of arrowTravel past full height gives 90.
        int arrowAngle = (int) (Math.min(Math.max(0, height - getHeight()) / (float)arrowTravel,1) * 180);
        // The upper preview's arrow starts flipped, so it sweeps 180 to 360 instead.
        if(getIsUpperPreview()) {
            arrowAngle = 180+arrowAngle;
        }
        Rect arrowBounds = arrowView.getDrawable().getBounds();
        Matrix matrix = new Matrix();
        matrix.postRotate(arrowAngle,  arrowBounds.width() / 2f, arrowBounds.height() / 2f);
        arrowView.setImageMatrix(matrix);
        // Needs an exact match, so only the fully clamped pull end position counts as ready.
        readyToOpen = armed && height == getHeight() + arrowTravel;
    }

    @Override
    public boolean isAnimating() {
        return !getHidden();
    }

    @Override
    public void refresh() {
        // Arming happens here rather than in setCollapsedHeight, so the first pass that reaches
        // full height cannot also open the chapter.
        if(fullyPulled) {
            armed = true;
        }
        if(getDelegate() != null && readyToOpen) {
            getDelegate().onPreviewStateChanged(this);
        }
    }

    @Override
    public boolean isExpandable() { return true; }

    @Override
    public int getBounceDestination() {
        // When armed, bounce back to the edge facing the card: the top for an upper preview, the
        // bottom otherwise.
        return armed ? getIsUpperPreview() ? getTop() : getBottom() : super.getBounceDestination();
    }

    @Override
    public int getPreviewBottom() {
        // Only a lower armed preview extends its bottom edge by the arrow travel; getPreviewTop
        // mirrors this for the upper one.
        return getIsUpperPreview() || !armed ? super.getPreviewBottom() : getBottom() + arrowTravel;
    }

    @Override
    public int getPreviewTop() {
        return !getIsUpperPreview() || !armed ? super.getPreviewTop() : getTop() - arrowTravel;
    }

    @Override
    public int getFullHeight() {
        return 116;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // references to subviews
        arrowView = (ImageView) findViewById(IdResources.chapter_preview_arrow);
        titleView = (TextView) findViewById(IdResources.chapter_preview_title);
        iconView = (ImageView) findViewById(IdResources.chapter_preview_icon);
        nextChapterView = (TextView) findViewById(IdResources.chapter_preview_next_chapter);

        arrowTravel = (int)DisplayUtils.dpToPx(24, getResources().getDisplayMetrics());
        paddingStart = (int)DisplayUtils.dpToPx(28, getResources().getDisplayMetrics());
        paddingEnd = (int)DisplayUtils.dpToPx(42, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PreviewDelegate delegate = getDelegate();
        // A release while visible with the pull exactly at the view height counts as a tap on the
        // fully shown preview.
        if(event.getAction() == MotionEvent.ACTION_UP && isAnimating() && pullDistance==getHeight() && delegate != null){
            delegate.onPreviewStateChanged(this);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            setBackgroundResource(DrawableResources.btn_reader_card_chapter_transition_pressed_inset);
            // Padding is set again after the background change, because a new background drawable
            // can replace the view's padding.
            setPadding(paddingStart, 0, paddingEnd, 0);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ||
            event.getAction() == MotionEvent.ACTION_OUTSIDE){
            setBackgroundResource(DrawableResources.btn_reader_card_chapter_transition_normal_inset);
            setPadding(paddingStart, 0, paddingEnd, 0);
        }
        // Consuming every event keeps the later UP or CANCEL coming here, so the pressed
        // background is always restored.
        return true;
    }

    //////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////

    public void setChapterIcon(BitmapDrawable icon) {
        // A null icon leaves the current icon in place.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setChapterPreviewCopy(String copy) {
        nextChapterView.setText(copy);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null is shown as empty text rather than passed to the TextView.
        titleView.setText(title == null ? "" : title);
    }
}
