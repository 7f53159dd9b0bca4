/*
 * Downloads a file in up to two steps and streams it to a Callback. call() first runs a
 * FileJsonRequest with the access token, and its response body goes straight to
 * Callback.onInputStream, while error responses reach onApiError or onFailure through JsonRequest.
 * If that request reported a cross-protocol redirect, call() then runs a RawFileRequest against
 * the redirect URL, which adds no token or headers and wraps error bodies in
 * RawFileSourceHttpErrorException. mRunningCallable holds whichever step is in flight so abort()
 * can stop it, and mAborted is checked before each step.
 */
package com.dalnotix.api;

import com.dalnotix.commons.Abortable;
import com.dalnotix.commons.BundleKeys;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * {@link FileRequest} downloads a file from the API, following a cross-protocol redirect if there is one.
 */
public class FileRequest implements Abortable {
    /**
     * Set by abort() and never cleared here; call() checks it before the first request and again
     * before the redirect fetch.
     */
    boolean mAborted;
    String mAccessToken;
    /* The request that is currently running; it is aborted together with this one. */
    Abortable<Boolean> mRunningCallable;
    Callback mCallback;
    URL mUrl;

    /**
     * The token is applied only to the first request; the redirect fetch in RawFileRequest is made
     * without it.
     */
    public FileRequest(URL url, String accessToken, Callback callback) {
        mUrl = url;
        mAccessToken = accessToken;
        mCallback = callback;
    }

    /**
     * Receives the file stream from whichever step delivers it, API errors from the first request,
     * and exceptions from either step.
     */
    public interface Callback {
        void onInputStream(InputStream inputStream) throws IOException;

        void onFailure(Exception e);

        void onApiError(int responseCode, Response.Status status);
    }

    public static class RawFileRequest extends BundleKeys {
        Callback mCallback;

        public RawFileRequest(URL url, Callback callback) {
            super(url);
            mCallback = callback;
        }

        @Override
        protected void handleAbort() {
        }

        @Override
        protected void handleErrorStream(int responseCode, InputStream errorStream) throws IOException {
            /* Collect up to the first 16384 bytes of the error body. */
            ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
            byte[] inputStreamBuffer = new byte[4096];
            int bytesDownloadedCounter = 0, bytesReadPerEvent = 0;
            // The limit is checked before each read, so with full 4096-byte reads the loop stops
            // after four reads, at 16384 bytes.
            while ((bytesDownloadedCounter < 4096 * 4) && ((bytesReadPerEvent = errorStream.read(inputStreamBuffer)) != -1)) {
                bytesDownloadedCounter += bytesReadPerEvent;
                bOutStream.write(inputStreamBuffer, 0, bytesReadPerEvent);
            }
            RawFileSourceHttpErrorException httpException = new RawFileSourceHttpErrorException("Raw file source HTTP error", responseCode, bOutStream.toByteArray());
            mCallback.onFailure(httpException);
        }

        @Override
        protected void handleFailure(Exception e) {
            mCallback.onFailure(e);
        }

        @Override
        protected boolean handleHeader(HttpURLConnection urlConnection, int responseCode) {
            return true;
        }

        @Override
        protected boolean handleInputStream(InputStream inputStream) throws IOException {
            mCallback.onInputStream(inputStream);
            return true;
        }

        @Override
        protected boolean handleOutputStream(OutputStream outputStream) throws IOException {
            /* This request sends no body, so it shall never reach here. */
            throw new AssertionError("Should never reach here");
        }

        /**
         * Sets no timeouts, headers or request method on the connection, unlike
         * JsonRequest.prepare.
         */
        @Override
        protected void prepare(HttpURLConnection urlConnection) throws ProtocolException {
        }

    }

    @Override
    public void abort() {
        // Repeat calls return early, so the running request is aborted at most once through this
        // object.
        if (mAborted) return;
        mAborted = true;
        /* Abort the request that is currently running as well. */
        if (mRunningCallable != null) mRunningCallable.abort();
    }

    @Override
    public boolean aborted() {
        return mAborted;
    }

    @Override
    public Boolean call() throws Exception {
        if (mAborted) return false;

        // A second call() while a step is still held in mRunningCallable returns false instead of
        // starting another download.
        if (mRunningCallable != null) return false;

        /* A FileJsonRequest either hands the file to the callback directly or reports a
         * cross-protocol redirect, which is then fetched with a RawFileRequest.
         */
        mRunningCallable = new FileJsonRequest(mUrl, new TypeToken<Response<Object>>() {
        }, new ApiCallback<Response<Object>>() {
            @Override
            public void onApiError(int statusCode, Response.Status apiError) {
                mCallback.onApiError(statusCode, apiError);
            }

            @Override
            public void onFailure(Exception e) {
                mCallback.onFailure(e);
            }

            @Override
            public void onSuccess(Response<Object> principalObject) {
                // FileJsonRequest overrides handleInputStream and never parses JSON, so the
                // JsonRequest path that would call onSuccess is not used.
                throw new AssertionError("Should never reach here");
            }
        });
        /* Step(1) - Configure the JsonRequest Fields. */
        ((JsonRequest<Response<Object>>) mRunningCallable).setAccessToken(mAccessToken);
        /* Step(2) - Continue with the request. */
        if (!mRunningCallable.call()) return false;
        // Non-null only if shouldHandleCrossProtocolRedirect ran during the first request.
        URL mRedirectUrl = ((FileJsonRequest) mRunningCallable).getRedirectUrl();
        /* Without a redirect the file has already been handed to the callback. */
        if (mRedirectUrl == null) return true;
        // An abort that arrived while the first request was running stops the download here,
        // before the redirect target is fetched.
        if (mAborted) return false;
        /* Fetch the file from the redirect target. */
        mRunningCallable = new RawFileRequest(mRedirectUrl, mCallback);
        Boolean rawFileSuccess = mRunningCallable.call();
        // Clearing the field lets a later call() pass the running-request check and stops abort()
        // from reaching a finished request.
        mRunningCallable = null;
        return rawFileSuccess;
    }

    class FileJsonRequest extends JsonRequest<Response<Object>> {
        URL mRedirectUrl;

        public FileJsonRequest(URL url, String method, Object body, TypeToken<Response<Object>> typeToken, ApiCallback<Response<Object>> callback) {
            super(url, method, body, typeToken, callback);
        }

        public FileJsonRequest(URL url, TypeToken<Response<Object>> typeToken, ApiCallback<Response<Object>> callback) {
            super(url, typeToken, callback);
        }

        public URL getRedirectUrl() {
            return mRedirectUrl;
        }

        @Override
        protected boolean handleInputStream(InputStream inputStream) throws IOException {
            // Hand the file stream to the callback of this FileRequest.
            mCallback.onInputStream(inputStream);
            return true;
        }

        /**
         * Records the redirect target so call() can fetch it in a second step with a
         * RawFileRequest.
         */
        @Override
        protected boolean shouldHandleCrossProtocolRedirect(URL redirectUrl) {
            mRedirectUrl = redirectUrl;
            return true;
        }
    }

    public static class RawFileSourceHttpErrorException extends Exception {
        /**
         * Equals the 4096 * 4 bound that RawFileRequest.handleErrorStream uses when collecting the
         * bytes stored in mFirstBytes.
         */
        public static final int MAX_BYTES = 4096 * 4;
        byte[] mFirstBytes;
        int mStatusCode;

        RawFileSourceHttpErrorException(String message, int statusCode, byte[] firstBytes) {
            super(message);
            this.mStatusCode = statusCode;
            this.mFirstBytes = firstBytes;
        }

        byte[] getFirstBytes() {
            return mFirstBytes;
        }

        int getStatusCode() {
            return mStatusCode;
        }
    }

}
