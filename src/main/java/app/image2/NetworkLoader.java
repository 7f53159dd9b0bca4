/*
 * Downloads the image through a FileRequest from the API client and decodes the returned stream
 * into a Bitmap. The request's callbacks write the outcome into the result field, which loadBitmap
 * reads once request.call() has returned; after a failure or a null decode it falls back to its
 * source, a new ImageId that yields null. Aborting sets the chain's flag and also aborts the
 * request in flight.
 */
package app.image2;

import android.graphics.Bitmap;

import com.dalnotix.android.utils.BitmapUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.FileRequest;
import com.dalnotix.api.Response;

import api.service.DalnotixApiClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the image through a file request to the service.
 */
public class NetworkLoader extends ImageDecorator {
    static final String TAG = "h";
    DalnotixApiClient client;
    FileRequest request;
    /**
     * Set by the callbacks; the failure and API error paths set it to null.
     */
    Bitmap result;

    public NetworkLoader(String imageId, DalnotixApiClient client) {
        super(new ImageId(imageId));
        this.client = client;
    }

    @Override
    public void abort() {
        super.abort();
        // request is null until loadBitmap has created one.
        if (this.request != null) {
            this.request.abort();
        }
    }

    @Override
    public Bitmap loadBitmap() throws IOException {
        try {
            this.request = this.client.createFileRequest(this.getImageId(),
                    new FileRequest.Callback() {
                        @Override
                        public void onFailure(Exception exception) {
                            LogUtils.logVerbose(TAG, "onFailure: [" + getImageId() + "] failed to retrieve asset: " + exception.getMessage());
                            result = null;
                        }

                        @Override
                        public void onApiError(int statusCode, Response.Status status) {
                            LogUtils.logVerbose(TAG, "onApiError: [" + getImageId() + "] error retrieving asset: " + status.toString());
                            result = null;
                        }

                        @Override
                        public void onInputStream(InputStream inputStream) throws IOException {
                            result = BitmapUtils.decodeStream(inputStream);
                        }
                    });

            this.request.call();

            if (result != null) {
                return result;
            }

            return super.loadBitmap();
        } catch (Throwable t) {
            // Rethrows the Throwable unchanged, so a checked exception escapes without being
            // wrapped or declared.
            throw sneakyThrow(t);
        }
    }

    @Override
    public Object call() throws IOException {
        return loadBitmap();
    }

    @Override
    public String toString() {
        return super.toString() + "<-" + TAG;
    }

    // rethrows any exception from the request without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is never checked and the
        // original Throwable is thrown as is.
        throw (T) thrown;
    }

}
