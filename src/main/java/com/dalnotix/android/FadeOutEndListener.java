/*
 * Waits for the progress bar's fade-out started by BitmapLoadCallback to end, then sets the bar to
 * GONE so it stops taking layout space. Start and repeat events need no action.
 */
package com.dalnotix.android;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;

class FadeOutEndListener implements Animation.AnimationListener {
	final BitmapLoadCallback callback;
	final ProgressBar progressBar;

	FadeOutEndListener(final BitmapLoadCallback callback, final ProgressBar progressBar) {
		this.callback = callback;
		this.progressBar = progressBar;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}
}
