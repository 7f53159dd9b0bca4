/*
 * Provides ready-made view animations: fading every visible RecyclerView row except one, rotating
 * a foreground and background view between fixed small angles, and an Interpolator that runs an
 * animation backwards. Durations are in milliseconds. The public durations are fields callers can
 * read and change, while rotations use a private 100 ms duration and angles of 2, 6 and 8 degrees.
 */
package com.dalnotix.android.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.CollectionListAdapter;

/**
 * Creates animations for interacting with views: rotating pairs of views and
 * fading out other list items.
 */
public abstract class ViewAnimations {
    public static int fadeDuration = 250;
    public static int mediumDuration = 200;
    public static int standardDuration = 300;
    public static int longDuration = 350;
    private static int rotateDuration = 100;
    private static int minAngle = 2;
    private static int midAngle = 6;
    private static int maxAngle = 8;

    /** Fade all visible views except the one at the specified position */
    public static void fadeOtherItems(int exceptionPosition, float alpha, RecyclerView rv, LinearLayoutManager lm) {
        // Only rows between the first and last visible positions are touched. A position with no
        // bound view holder yields null and is skipped, and the cast requires the adapter to
        // create CollectionViewHolder instances.
        int firstVisiblePosition = lm.findFirstVisibleItemPosition();
        int lastVisiblePosition = lm.findLastVisibleItemPosition();
        int currentPosition = firstVisiblePosition;
        while (currentPosition <= lastVisiblePosition) {
            if (currentPosition != exceptionPosition) {
                CollectionListAdapter.CollectionViewHolder cvh = (CollectionListAdapter.CollectionViewHolder) rv.findViewHolderForAdapterPosition(currentPosition);
                if (cvh != null) {
                    cvh.itemView.animate().alpha(alpha).setDuration(fadeDuration).start();
                }
            }
            currentPosition++;
        }
    }

    /** Rotates both views toward the minimum angle */
    public static void rotatePairForward(final View foreground, final View background) {
        // The foreground turns from -6 to -2 degrees and the background from 8 to 2, both over 100
        // ms and at the same time.
        ObjectAnimator animationForeground = ObjectAnimator.ofFloat(foreground, "rotation", -midAngle, -minAngle);
        ObjectAnimator animationBackground = ObjectAnimator.ofFloat(background, "rotation", maxAngle, minAngle);

        AnimatorSet rotateBoth = new AnimatorSet();
        rotateBoth.playTogether(animationBackground, animationForeground);
        rotateBoth.setDuration(rotateDuration).start();
    }

    public static void rotatePairBackward(final View foreground, final View background) {
        // Reverses rotatePairForward: the background goes from 2 back to 8 degrees and the
        // foreground from -2 to -6.
        ObjectAnimator animationForeground = ObjectAnimator.ofFloat(background, "rotation", minAngle, maxAngle);
        ObjectAnimator animationBackground = ObjectAnimator.ofFloat(foreground, "rotation", -minAngle, -midAngle);

        AnimatorSet rotateBoth = new AnimatorSet();
        rotateBoth.playTogether(animationForeground, animationBackground);
        rotateBoth.setDuration(rotateDuration).start();
    }

    /**
     * MirrorInterpolator is an Interpolator that maps values on [0, 1] to values on [1, 0], so an
     * animation using it runs in reverse.
     */
    private static class MirrorInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // For example, input 0.25 returns 0.75, 0 returns 1 and 1 returns 0.
            return Math.abs(input - 1);
        }
    }

    public static Interpolator mirrorInterpolator() {
        return new MirrorInterpolator();
    }

}
