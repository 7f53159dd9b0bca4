/*
 * Root of a loading chain: it holds the image id and the abort flag that every decorator above
 * reaches through its source, and its call yields null.
 */
package app.image2;

import android.graphics.Bitmap;

class ImageId implements ImageRequest {
    String imageId;
    boolean abortRequested;

    protected ImageId(String imageId) {
        // A null id is rejected here, so getImageId never returns null.
        if (imageId == null) {
            throw new IllegalArgumentException("imageId can't be null");
        }
        this.imageId = imageId;
    }

    @Override
    public String getImageId() {
        return imageId;
    }

    @Override
    public void abort() {
        this.abortRequested = true;
    }

    @Override
    public boolean aborted() {
        return abortRequested;
    }

    @Override
    public Bitmap call() {
        return null; // do nothing
    }

    @Override
    public String toString() {
        return "s9ImageId:" + imageId;
    }
}
