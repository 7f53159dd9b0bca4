/*
 * Receives a bitmap from BitmapLoader and shows it in the ImageView, then fades the ProgressBar
 * out. onBitmap posts the work to the ImageView, so setting the image and starting the animation
 * run on the UI thread. FadeOutEndListener hides the bar once the fade ends.
 */
package com.dalnotix.android;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalnotix.android.utils.BitmapLoader;

/*
 * Shows a loaded bitmap and then fades out the ProgressBar.
 */
class BitmapLoadCallback implements BitmapLoader.BitmapCallback {
    final WebReaderActivity readerActivity;
    final ProgressBar progressBar;
    final ImageView imageView;

    BitmapLoadCallback(final WebReaderActivity readerActivity, final ImageView imageView, final ProgressBar progressBar) {
        this.readerActivity = readerActivity;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void onFailure() {
    }

    /**
     * Fill-after keeps the bar at alpha 0 after the 300 ms fade. The end listener then sets it
     * GONE, so it no longer takes layout space.
     */
    private void showBitmapWithFade(final ImageView imageView, final Bitmap bitmap, final ProgressBar progressBar) {
        imageView.setImageBitmap(bitmap);

        /*
         * Fade out the progress bar
         */
        final Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new FadeOutEndListener(this, progressBar));
        progressBar.startAnimation(fadeOut);
    }

    @Override
    public void onBitmap(final Bitmap bitmap) {
        // Set the bitmap and fade out the progress bar on the UI thread
        final ImageView imageView = this.imageView;
        final ProgressBar progressBar = this.progressBar;
        imageView.post(() -> showBitmapWithFade(imageView, bitmap, progressBar));
    }
}
