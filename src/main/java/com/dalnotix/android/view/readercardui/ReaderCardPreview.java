/*
 * Preview bar that, when refreshed while fully shown, animates its own height down to 32 dp and
 * fades its title and arrow. It also rotates and fades its arrow according to the collapsed height
 * it is handed. The animating flag set by the collapse animation is cleared only by collapse or
 * expand. Until then it makes both getFullyShown and isAnimating return false.
 */
package com.dalnotix.android.view.readercardui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.IdResources;

import com.dalnotix.android.utils.DisplayUtils;

public class ReaderCardPreview extends ComponentPreview {

    private boolean animating;
    private ImageView arrowImage;
    private TextView titleView;

    public ReaderCardPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Runs only from the fully shown state, which also rules out a collapse already in progress,
     * so repeated refresh calls don't start overlapping animators.
     */
    private void animateCollapse() {
        if (!getFullyShown()) {
            return;
        }
        animating = true;

        int minHeight = (int) DisplayUtils.dpToPx(32, getResources().getDisplayMetrics());
        // Each frame writes the animated value into the layout params, shrinking the view from its
        // current height to 32 dp over 250 ms.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), minHeight);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = animatedValue;
                setLayoutParams(params);
            }
        });
        animator.start();

        Animation animation = new AlphaAnimation(0.8f, 0);
        // Fill-after keeps the title and arrow invisible once the 100 ms fade ends.
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateInterpolator());
        titleView.startAnimation(animation);
        arrowImage.startAnimation(animation);
    }

    @Override
    public void collapse() {
        super.collapse();
        animating = false;
    }

    @Override
    public boolean isAnimating() {
        // True while the preview is visible and no collapse animation has started since the last
        // expand or collapse.
        return !getHidden() && !animating;
    }

    @Override
    public void refresh() {
        PreviewDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onPreviewStateChanged(this);
        }
        animateCollapse();
    }

    @Override
    public void expand() {
        super.expand();
        animating = false;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public int getFullHeight() {
        return 106;
    }

    @Override
    public boolean getFullyShown() {
        return super.getFullyShown() && !animating;
    }

    @Override
    public void setCollapsedHeight(int height) {

        float heightDp = DisplayUtils.pxToDp(height, getResources().getDisplayMetrics());
        float fullHeight = 24;

        float currHeightDp = DisplayUtils.pxToDp(getHeight(), getResources().getDisplayMetrics());
        float hiddenPx = currHeightDp - fullHeight;
        // hiddenPx is how far the current height exceeds 24 dp. The handed height's excess over
        // that, as a fraction of 24 dp, sets the rotation. For example, current 106 dp and handed
        // 90 dp give hiddenPx 82, a portion of 8/24 and 60 degrees, or 240 degrees for a lower
        // preview.
        float animationPortion = Math.max(0, heightDp - hiddenPx) / fullHeight;
        int degrees = (int) (180f * animationPortion);
        if (!getIsUpperPreview()) {
            degrees += 180;
        }

        // Rotate the image through its matrix, about the drawable's center
        Rect bounds = arrowImage.getDrawable().getBounds();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, bounds.width() / 2f, bounds.height() / 2f);
        arrowImage.setImageMatrix(matrix);

        // Alpha rises linearly from 0 at 35 dp to 1 at 70 dp and is clamped outside that range;
        // 52.5 dp gives 0.5.
        float alpha = Math.max(Math.min((heightDp - 35) / 35, 1), 0);
        arrowImage.setAlpha(alpha);
        titleView.setAlpha(alpha);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        arrowImage = (ImageView) findViewById(IdResources.preview_image);
        titleView = (TextView) findViewById(IdResources.preview_title);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // A null title is shown as empty text.
        titleView.setText(charSequence == null ? "" : charSequence);
    }
}
