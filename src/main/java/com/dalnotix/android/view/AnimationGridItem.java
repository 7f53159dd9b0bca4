package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.BitmapLoader;

/** A library tile for the Library's Fragment **/
public class AnimationGridItem extends RelativeLayout implements BitmapLoader.BitmapCallback {

    /* Views drawn within this view. */
    private ImageView imageView;

    /* Downloading view images. */
    private BitmapLoader.LoadToken bitmapRequest = null;
    private BitmapLoader bitmapFetcher;

    public AnimationGridItem (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load a bitmap into the ImageView. */
    public void loadImage (final String url) {

        // Reset image to placeholder.
        imageView.setImageDrawable(getResources().getDrawable(android.R.color.white));

        // Ensure we have a place to load; a pending load for the cell's previous title is cancelled.
        if (url == null) {
            if (bitmapRequest != null)
                bitmapRequest.cancel2();
            bitmapRequest = null;
            return;
        }

        // Load new and unload old images.
        final BitmapLoader.LoadToken oldRequest = bitmapRequest;
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();

        if (bitmapFetcher != null) {
            bitmapRequest = bitmapFetcher.loadRoundedPreview(
                    url,
                    params.width,
                    params.height,
                    getResources().getDisplayMetrics(),
                    this);
        }

        if (oldRequest != null)
            oldRequest.cancel2();
    }

    @Override
    public void onBitmap (final Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        invalidate();
    }

    @Override
    public void onFailure () {
        // Nothing to do here right now
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView)findViewById(R.id.library_cell_image);
    }

    public void setBitmapFetcher(BitmapLoader bitmapFetcher) {
        this.bitmapFetcher = bitmapFetcher;
    }
}
