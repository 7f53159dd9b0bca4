package app.image2;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Base class for objects implementing the decorator pattern for loading images.
 */
public abstract class ImageDecorator implements ImageRequest {
    /**
     * The next link toward the ImageId. Because abort state is always read through it, aborting
     * any layer is seen by every layer.
     */
    ImageRequest source;

    // use the passed in source to delegate the loading
    ImageDecorator(ImageRequest source) {
        this.source = source;
    }

    @Override
    public String getImageId() {
        return source.getImageId();
    }

    @Override
    public void abort() {
        source.abort();
    }

    @Override
    public boolean aborted() {
        return source.aborted();
    }

    public Bitmap loadBitmap() throws IOException {
        // delegate to the source
        try {
            return (Bitmap) source.call();
        } catch (Throwable t) {
            // Rethrows the Throwable unchanged, so callers see the source's own exception rather
            // than a wrapper.
            throw sneakyThrow(t);
        }
    }

    @Override
    public String toString() {
        return source.toString();
    }

    // rethrows any exception from call() without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
