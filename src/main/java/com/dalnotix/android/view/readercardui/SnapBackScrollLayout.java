/*
 * A FrameLayout that scrolls its content along one axis by dragging and flinging, and snaps back
 * to a target chosen by a BoundaryDelegate when left out of bounds. onInterceptTouchEvent decides
 * when to take a gesture, and onTouchEvent moves the scroll, amplified by the bounce factor while
 * at a boundary. On release it either hands the position to the delegate or starts a
 * FlingRunnable, and snapToBoundary may then start a SnapBackRunnable. Both runnables repost
 * themselves until their Scroller finishes, and onScrollEnded then clears finished runnables and
 * tells the ScrollObserver once nothing is moving. The content must be a LinearLayout found in
 * onFinishInflate before any drag or fling.
 */
package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.resources.IdResources;

public abstract class SnapBackScrollLayout extends FrameLayout {
    
    /*
     * Nested types
     * ------------------------------------------------
     */
    
    public interface ScrollObserver {
        /**
         * Receives every scroll change of this view, in the same argument order as
         * onScrollChanged.
         */
        public void onScrolled(View view, int newX, int newY, int oldX, int oldY);
        /**
         * Called from onScrollEnded only when no drag, fling or snap-back remains active.
         */
        public void scrollingEnded(View view);
    }
    
    /**
     * Animates one fling frame by frame on the UI thread. fling() makes a new instance each time,
     * so none is reused.
     */
    public class FlingRunnable implements Runnable {
        private final Scroller scroller;
        private int lastPosition;
        /**
         * Set when the fling velocity is negative, so that getVelocity can give its result the
         * direction of the fling.
         */
        boolean reversed;
        
        FlingRunnable() {
            Context context = getContext();
            // With no context the scroller stays null, and fling() then returns without posting
            // anything.
            scroller = context != null ? new Scroller(context) : null;
        }

        public void stop() {
            scroller.forceFinished(true);
            onScrollEnded();
        }

        public void fling(int velocityY) {
            if(scroller == null) {
                return;
            }
            
            if(velocityY < 0) {
                reversed = true;
            }

            // The fling starts from the current scroll offset along the active axis.
            lastPosition = getScrollingAxisScroll();
            
            // The Scroller only bounds the fling to zero and beyond. The real upper limit, the
            // content length minus the viewport, is enforced per frame in run.
            int maxY = Integer.MAX_VALUE;
            int minY = 0;
            int minX = 0;
            int maxX = Integer.MAX_VALUE;

            if (vertical) {
                scroller.fling(0, lastPosition, 0, velocityY, minX, maxX, minY, maxY);
            }
            else {
                scroller.fling(lastPosition, 0, velocityY, 0, minX, maxX, minY, maxY);
            }

            // Schedules run for the UI thread, which keeps reposting itself while the Scroller has
            // more frames.
            post(this);
        }
        
        public float getVelocity() {
            return (scroller.isFinished() ? 0.f : scroller.getCurrVelocity()) * (reversed ? -1 : 1);
        }
        
        public boolean isFinished() {
            return scroller.isFinished();
        }

        @Override
        public void run() {
            // A finished scroller ends the fling through stop, which also calls onScrollEnded.
            if (scroller.isFinished()) {
                stop();
                return;
            }

            boolean more = scroller.computeScrollOffset();
            int newPosition = vertical ? scroller.getCurrY() : scroller.getCurrX();
            // This is the movement since the last frame that was applied; lastPosition only
            // advances when this value is nonzero.
            int dPosition = newPosition - lastPosition;
            
            // The delegate is consulted in order: an out-of-bounds position jumps straight to its
            // snap target, then resolveFlingStop, then clampOverscroll. For the last two, -1 means
            // no opinion, and any other result is an absolute position that ends the fling.
            if(boundaryDelegate != null && dPosition != 0) {
                if(boundaryDelegate.isOutOfBounds(newPosition)) {
                    int boundary = boundaryDelegate.getSnapTarget(newPosition);
                    scrollToAxis(boundary);
                    stop();
                    return;
                }
                
                int stopPosition = boundaryDelegate.resolveFlingStop(dPosition);
                
                if(stopPosition != -1) {
                    scrollToAxis(stopPosition);
                    stop();
                    return;
                }
                
                int overscrolledPosition = boundaryDelegate.clampOverscroll(dPosition);
                
                if(overscrolledPosition != -1) {
                    scrollToAxis(overscrolledPosition);
                    stop();
                    return;
                }
            }

            if(dPosition != 0) {
                // Clamps the step so the scroll stays within zero and the content length minus the
                // viewport. For example, with content 1000, view 400 and scroll 550, a step of
                // +100 becomes 50. With scroll 30, a step of -80 becomes -30.
                dPosition = Math.min(Math.max(dPosition, -getScrollingAxisScroll()),
                        (vertical ? getContentsContainer().getHeight() : getContentsContainer().getWidth())
                        - getScrollableDimensionSize() - getScrollingAxisScroll());
                scrollByAxis(dPosition);
                // Records the Scroller's position rather than the clamped one, so the next delta
                // follows the Scroller's own curve.
                lastPosition = newPosition;
            }

            // computeScrollOffset returns false once the animation is complete, and then no
            // further frame is posted.
            if (more) {
                SnapBackScrollLayout.this.post(this);
            }
        }
    }
    
    /**
     * Positions are scroll offsets along the active axis. clampOverscroll and resolveFlingStop
     * take a proposed change and return an absolute position.
     */
    public interface BoundaryDelegate {
        public boolean isOutOfBounds(int position);
        public int getSnapTarget(int position);
        public int clampOverscroll(int proposedScroll);
        public void onRelease(int position);
        public void onScrolled(int position);
        public int resolveFlingStop(int proposedScroll);
    }
    
    /**
     * Animates the scroll from its current offset to a target over snapBackDuration, using
     * snapBackInterpolator when one was set at construction.
     */
    public class SnapBackRunnable implements Runnable {
        private final Scroller scroller;
        
        public int getTargetPosition() {
            // snapBackTo compares this value against the new target so that it does not restart an
            // identical animation.
            return vertical ? scroller.getFinalY() : scroller.getFinalX();
        }
        
        SnapBackRunnable() {
            scroller = snapBackInterpolator == null ?
                new Scroller(getContext()) :
                new Scroller(getContext(), snapBackInterpolator);
        }
        
        public void stop() {
            scroller.forceFinished(true);
            onScrollEnded();
        }
        
        public boolean isFinished() {
            return scroller.isFinished();
        }

        public void start(int position) {
            if (scroller == null) {
                return;
            }

            // The Scroller takes a start and a distance. For example, snapping from scroll 120 to
            // 0 gives a distance of -120.
            int dPosition = position - getScrollingAxisScroll();

            if (vertical) {
                scroller.startScroll(0, getScrollingAxisScroll(), 0, dPosition, snapBackDuration);
            }
            else {
                scroller.startScroll(getScrollingAxisScroll(), 0, dPosition, 0, snapBackDuration);
            }

            post(this);
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                stop();
                return;
            }

            scroller.computeScrollOffset();
            int newPosition = vertical ? scroller.getCurrY() : scroller.getCurrX();
            // The position is absolute, so this frame does not build on earlier rounding.
            scrollToAxis(newPosition);
            
            // Reposts every frame. The next run sees the finished scroller and calls stop.
            post(this);
        }
    }
    
    /*
     * Instance data
     * ------------------------------------------------
     */
    
    private float scrollRemainder;
    /**
     * Touch position at ACTION_DOWN, against which the slop test in onInterceptTouchEvent is
     * measured.
     */
    private float downPos;
    /**
     * Touch position of the previous event, used to get the per-event movement in both
     * interception and dragging.
     */
    private float lastTouchPos;
    
    /**
     * Multiplier applied to drag steps while atBoundary. updateBounceFactor keeps it at 1.2 or
     * more.
     */
    private float bounceFactor;
    private int maxBounceRegion;
    /**
     * Duration in milliseconds handed to Scroller.startScroll.
     */
    private int snapBackDuration = 200;
    private Interpolator snapBackInterpolator;
    
    private BoundaryDelegate boundaryDelegate;
    /**
     * True when the last drag step was placed by the delegate's clampOverscroll. Release then goes
     * to BoundaryDelegate.onRelease instead of a fling.
     */
    private boolean overscrolling;
    /**
     * Recomputed from the delegate on every scroll change and in snapToBoundary.
     */
    private boolean atBoundary;
    
    /**
     * The last release velocity in px per second, with positive meaning toward larger scroll.
     */
    private int scrollVelocity;
    /**
     * Reused across gestures and cleared on each release or cancel.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    
    private SnapBackRunnable snapBack;
    private FlingRunnable currentFling;
    
    private boolean vertical;
    private boolean dragging;

    private LinearLayout contentsContainer;
    private boolean enabled;
    /**
     * Twice the platform touch slop, in px.
     */
    private int touchSlop;
    
    /**
     * These flags gate interception of drags toward larger and smaller scroll respectively.
     */
    private boolean positiveAxisEnabled;
    private boolean negativeAxisEnabled;
    
    private ScrollObserver scrollObserver;
    
    /*
     * Instance methods
     * ------------------------------------------------
     */
    
    /*
     * Private methods
     */
    
    private void updateBounceFactor() {
        // Falls back to 1.2 before layout or when no bounce region is set. Otherwise the factor is
        // the region over half the axis length. For example, height 800 with region 600 gives 1.5,
        // and region 200 gives 0.5, which is raised to 1.2.
        if (getHeight() == 0
            || maxBounceRegion == 0) {
            bounceFactor = 1.2f;
        }
        else {
            float halfLength = 0.5f * (vertical ? getHeight() : getWidth());
            bounceFactor = Math.max(1.2f, maxBounceRegion / halfLength);
        }
    }
    
    private void snapBackTo(int axisPosition) {
        // Repeated snap requests toward the same target during a running animation are ignored, so
        // the animation is not restarted from its current point.
        if (snapBack != null
            && snapBack.getTargetPosition() == axisPosition
            && !snapBack.isFinished()) {
            return;
        }
        
        // Stops any fling so that two runnables never drive the scroll at once.
        stopFling();
        snapBack = new SnapBackRunnable();
        snapBack.start(axisPosition);
    }
    
    private void updateBoundaryState() {
        if (boundaryDelegate != null) {
            atBoundary = boundaryDelegate.isOutOfBounds(getScrollingAxisScroll());
        }
        else {
            atBoundary = false;
        }
    }

    /*
     * Public methods
     */

    public void onScrollEnded() {
        // Called by each runnable's stop and after every release. It drops finished runnables so
        // that isScrolling reflects only live motion.
        if(currentFling != null && currentFling.isFinished()) {
            currentFling = null;
        }
        if(snapBack != null && snapBack.isFinished()) {
            snapBack = null;
        }
        if (!isScrolling() && scrollObserver != null) {
            scrollObserver.scrollingEnded(this);
        }
    }

    public void stopFling() {
        if(currentFling != null) {
            // stop() already calls onScrollEnded, and the reference is dropped afterward.
            currentFling.stop();
            currentFling = null;
        }
    }
    
    public void stopSnapBack() {
        if(snapBack != null) {
            snapBack.stop();
            snapBack = null;
        }
    }
    
    public boolean isSnappingBack() {
        return snapBack != null && !snapBack.isFinished();
    }
    
    public boolean isDragging() {
        return dragging;
    }
    
    public boolean isAtBoundary() {
        return atBoundary;
    }
     
    public boolean isScrolling() {
        return dragging
                || (currentFling != null && !currentFling.isFinished())
                || (snapBack != null && !snapBack.isFinished());
    }

    /**
     * Replaces any running fling. The velocity is in px per second, and positive moves toward
     * larger scroll.
     */
    public void fling(int velocityY) {
        stopFling();
        currentFling = new FlingRunnable();
        currentFling.fling(velocityY);
    }
    
    /**
     * Despite its name, deltaY moves the x scroll when the layout is horizontal.
     */
    public void scrollByAxis(int deltaY) {
        if(vertical) {
            scrollBy(0, deltaY);
        }
        else {
            scrollBy(deltaY, 0);
        }
    }
    
    public void scrollToAxis(int axisPosition) {
        if(vertical) {
            scrollTo(0, axisPosition);
        }
        else {
            scrollTo(axisPosition, 0);
        }        
    }
    
    public void snapToBoundary() {
        updateBoundaryState();
        
        // Snaps only after the finger is lifted, so the user is never pulled away from a drag in
        // progress.
        if(atBoundary
            && boundaryDelegate != null
            && !dragging) {
            int boundary = boundaryDelegate.getSnapTarget(getScrollingAxisScroll()); 
            // When the scroll already sits at the target, no animation starts.
            if(boundary != getScrollingAxisScroll()) {
                snapBackTo(boundary);
            }
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        
        // Children see the event first. Any event except ACTION_UP, including a new ACTION_DOWN,
        // halts a running fling. ACTION_UP is excluded because onTouchEvent starts the fling on
        // that very event.
        if(ev.getAction() != MotionEvent.ACTION_UP) {
            stopFling();
        }
        
        return ret;
    }

    /*
     * Accessors
     */
    
    public LinearLayout getContentsContainer() {
        return contentsContainer;
    }
    
    public FlingRunnable getCurrentFling() {
        return currentFling;
    }
    
    /**
     * Returns the int release velocity widened to float.
     */
    public float getScrollVelocity() {
        return scrollVelocity;
    }
     
    public int getScrollableDimensionSize() {
        return getVertical() ? getHeight() : getWidth();
    }
    
    public int getScrollingAxisScroll() {
        return vertical ? getScrollY() : getScrollX();
    }
    
    public boolean getVertical() {
        return vertical;
    }

    /*
     * Overrides
     */
    
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        // A child that wraps content along the scroll axis is measured UNSPECIFIED so it can grow
        // beyond the viewport. The other axis is measured normally minus padding.
        boolean allowHorizontalScroll = !vertical && lp.width == FrameLayout.LayoutParams.WRAP_CONTENT;
        boolean allowVerticalScroll = vertical && lp.height == FrameLayout.LayoutParams.WRAP_CONTENT;
        int childWidthMeasureSpec = allowHorizontalScroll ? 
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) :
                ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightMeasureSpec = allowVerticalScroll ?
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) :
                ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                        int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Applies the same rule as measureChild, subtracting margins and used space on the
        // constrained axis.
        boolean allowHorizontalScroll = !vertical && lp.width == FrameLayout.LayoutParams.WRAP_CONTENT;
        boolean allowVerticalScroll = vertical && lp.height == FrameLayout.LayoutParams.WRAP_CONTENT;
        int childWidthMeasureSpec = allowHorizontalScroll ? 
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) :
            getChildMeasureSpec(parentWidthMeasureSpec,
                    lp.leftMargin + lp.rightMargin + widthUsed,
                        lp.width);
        int childHeightMeasureSpec = allowVerticalScroll ?
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) :
            getChildMeasureSpec(parentHeightMeasureSpec,
                    lp.topMargin + lp.bottomMargin + heightUsed,
                        lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                            int bottom, int oldLeft, int oldTop, int oldRight,
                            int oldBottom) {
                // The bounce factor depends on the length along the scroll axis, so it is
                // recomputed only when that length changes.
                if((vertical && (top != oldTop || bottom != oldBottom))
                    || (!vertical && (left != oldLeft || right != oldRight))) {
                    updateBounceFactor();
                }
            }
        });
        
        enabled = true;
        positiveAxisEnabled = true;
        negativeAxisEnabled = true;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
        // The cast requires the container with this id to be a LinearLayout. Drags and flings read
        // its size to find the scroll limit.
        contentsContainer = (LinearLayout)findViewById(IdResources.base_container);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the gesture is left entirely to the children.
        if(!enabled) {
            return false;
        }
        
        final float pos = vertical ? ev.getY() : ev.getX();

        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            // Both positions are reset here so that slop and step measurements start from this
            // touch.
            lastTouchPos = downPos = pos;
            
            if (isScrolling() || isSnappingBack() || isDragging()) {
                // a touch that stops a scroll is intercepted here
                // instead of being passed on to the children
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            float dPos = pos - downPos;
            float deltaPos = pos - lastTouchPos;
            lastTouchPos = pos;
            
            if(ev.getPointerCount() == 1
                && Math.abs(dPos) > touchSlop) {
                // The gesture is taken only with one pointer and after travel beyond touchSlop.
                // Its direction is judged by the last step, and a finger moving positively reduces
                // the scroll. For example, with slop 16, down at 100 and a move to 120, it is
                // intercepted only if the negative axis is enabled.
                return (deltaPos > 0 && negativeAxisEnabled)
                        || (deltaPos < 0 && positiveAxisEnabled);
            }

            break;
        }
        default:
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollObserver != null) {
            scrollObserver.onScrolled(this, l, t, oldl, oldt);
        }
        
        // The delegate hears about scroll positions only while out of bounds or overscrolling.
        updateBoundaryState();
        if(atBoundary || overscrolling) {
            if(boundaryDelegate != null) {
                boundaryDelegate.onScrolled(vertical ? t : l);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float pos = vertical ? event.getY() : event.getX();
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // dragging stays true until ACTION_UP or ACTION_CANCEL, which also makes isScrolling
            // true.
            dragging = true;
            // The fractional part carries into the next event, so slow drags still move. For
            // example, steps of 0.4, 0.4 and 0.4 give moves of 0, 0 and 1, leaving a remainder of
            // 0.2.
            float deltaTouch = pos - lastTouchPos + scrollRemainder;
            lastTouchPos = pos;

            int int_delta = (int) deltaTouch;
            scrollRemainder = deltaTouch - int_delta; 

            int proposedDeltaY = int_delta;
            if(atBoundary) {
                // The compound assignment truncates back to int. For example, a step of 5 with
                // factor 1.5 becomes 7.
                proposedDeltaY *= bounceFactor;
            }
            
            int currentScroll = getScrollingAxisScroll();
            // A finger moving down or right lowers the scroll offset.
            int proposedScroll = currentScroll - proposedDeltaY;
            proposedScroll = Math.max(proposedScroll, 0);
            // The scroll limit is the content length minus the viewport length.
            int maxContentScroll = (vertical ? getContentsContainer().getHeight() : getContentsContainer().getWidth())
                    - getScrollableDimensionSize();
            
            proposedScroll = Math.min(proposedScroll, maxContentScroll);
            
            if(boundaryDelegate != null) {
                // The delegate receives the proposed change. A result of zero or more is an
                // absolute position that takes priority and marks overscrolling, while a negative
                // result falls back to the clamped scroll.
                int overscrolledScroll = boundaryDelegate.clampOverscroll(proposedScroll - currentScroll);
                if(overscrolledScroll >= 0) {
                    overscrolling = true;
                    scrollToAxis(overscrolledScroll);
                }
                else if(currentScroll != proposedScroll) {
                    overscrolling = false;
                    scrollToAxis(proposedScroll);
                }
            }
            else if(currentScroll != proposedScroll) {
                overscrolling = false;
                scrollToAxis(proposedScroll);
            }
            
            // Only move events feed the tracker, so the release velocity reflects the drag itself.
            velocityTracker.addMovement(event);
            
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            dragging = false;
            scrollRemainder = 0;
            
            // When released while overscrolling, the delegate handles the release and no fling
            // starts. Otherwise the velocity is read in px per second and negated, so a finger
            // moving up or left flings toward larger scroll. A cancelled gesture does neither and
            // only snaps back.
            if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                velocityTracker.clear();
            }
            else if(overscrolling && boundaryDelegate != null) {
                boundaryDelegate.onRelease(getScrollingAxisScroll());
            }
            else {
                // touch-up: determine whether to bounce or keep scrolling
                velocityTracker.computeCurrentVelocity(1000);
                float yVel = -(vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
                fling((int) yVel);
                // The value stays readable through getScrollVelocity after the gesture.
                scrollVelocity = (int) yVel;
                velocityTracker.clear();
            }

            // Runs after any fling has started. When the view rests out of bounds, snapBackTo
            // stops that fling and animates to the delegate's target instead.
            snapToBoundary();
            
            onScrollEnded();
            break;
        }
        default:
        }
        // Every event is consumed, so the gesture stays with this view once it gets here.
        return true;
    }
    
    /*
     * Delegate methods
     */
    
    public void setBoundaryDelegate(BoundaryDelegate boundaryDelegate) {
        this.boundaryDelegate = boundaryDelegate;
    }
    
    /*
     * Modifiers
     */
    
    @Override
    public void setEnabled(boolean enabled) {
        // The local flag controls only whether onInterceptTouchEvent takes gestures.
        this.enabled = enabled;
        super.setEnabled(enabled);
    }
    
    public void setMaximumBounceRegionLength(int maxBounceRegion) {
        if (maxBounceRegion != this.maxBounceRegion) {
            this.maxBounceRegion = maxBounceRegion;
            // The factor is recomputed only when the region actually changes.
            updateBounceFactor();
        }
    }

    public void setNegativeScrollAxisEnabled(boolean enabled) {
        negativeAxisEnabled = enabled;
    }
    
    public void setPositiveScrollAxisEnabled(boolean enabled) {
        positiveAxisEnabled = enabled;
    }
    
    public void setScrollObserver(ScrollObserver scrollObserver) {
        this.scrollObserver = scrollObserver;
    }
    
    /**
     * Affects only snap-backs started later, because each SnapBackRunnable reads the duration when
     * it starts.
     */
    public void setSnapBackDuration(int snapBackDuration) {
        this.snapBackDuration = snapBackDuration;
    }
    
    public void setSnapBackInterpolator(Interpolator interpolator) {
        // Applies to later snap-backs, because each SnapBackRunnable picks up the interpolator at
        // construction.
        snapBackInterpolator = interpolator;
    }
    
    /*
     * Constructors
     * ------------------------------------------------
     */

    public SnapBackScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // attrs must be non-null. The orientation is read as its raw attribute string from the
        // Android namespace.
        String orientationValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation");
        // An absent attribute or any value other than "0" makes the layout vertical.
        vertical = orientationValue == null || !orientationValue.equals("0");
    }
}
