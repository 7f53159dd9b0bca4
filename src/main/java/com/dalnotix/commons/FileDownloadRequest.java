/*
 * Streams an HTTP response body into a destination file, reporting start, progress, HTTP errors
 * and failures through a Listener. The hooks share the offset field: prepare sets it from the
 * existing file's length when resuming, handleHeader zeroes it unless the reply is 206 Partial
 * Content, and handleInputStream uses it to choose append or overwrite and to seed the progress
 * count, so they must run in that order. An optional expected MD5 is then checked against the
 * written file.
 */
package com.dalnotix.commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads a URL into a file, reporting progress to a listener. A resumable download continues a
 * partly written file with a Range request; with a checksum the finished file's MD5 must match it.
 */
public class FileDownloadRequest extends BundleKeys {
    public interface Listener {
        /**
         * totalBytes is -1 when the response has no length; downloadedBytes also counts bytes kept
         * from an earlier attempt.
         */
        void onProgress(long totalBytes, long downloadedBytes);

        void onStart();

        void onHttpError(int httpStatus);

        void onFailure(Exception cause);
    }

    /** The downloaded file's MD5 differs from the expected checksum. */
    public static class Md5HashVerificationException extends IOException {
        public Md5HashVerificationException(String message) {
            super(message);
        }
    }

    private final File destination;
    private final String checksum;
    private final Listener listener;
    /**
     * Milliseconds, applied to the connection in prepare.
     */
    private int connectTimeout = 30000;
    private int readTimeout = 60000;
    private boolean resumable;
    private long offset;

    public FileDownloadRequest(URL url, File destination, Listener listener) {
        this(url, destination, null, listener);
    }

    public FileDownloadRequest(URL url, File destination, String checksum, Listener listener) {
        super(url);
        this.destination = destination;
        this.checksum = checksum;
        this.listener = listener;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    @Override
    protected void prepare(HttpURLConnection urlConnection) {
        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setReadTimeout(readTimeout);
        // E.g. resumable with a 1000-byte file gives offset 1000 and Range bytes=1000-; resumable
        // off or a missing file gives 0 and no Range header.
        offset = resumable && destination.exists() ? destination.length() : 0;
        if (offset > 0) {
            urlConnection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
    }

    @Override
    protected boolean handleHeader(HttpURLConnection urlConnection, int responseCode) {
        // A server that ignores Range answers 200 with the whole body, so the file must be
        // rewritten from the start.
        if (responseCode != HttpURLConnection.HTTP_PARTIAL) offset = 0;
        return true;
    }

    @Override
    protected boolean handleInputStream(InputStream inputStream) throws IOException {
        listener.onStart();
        long length = getHttpUrlConnection().getContentLengthLong();
        // E.g. offset 1000 and Content-Length 500 give total 1500, with done starting at 1000.
        long total = length < 0 ? -1 : offset + length;
        long done = offset;
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(destination, offset > 0)) {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // Checked before each write; an abort returns false and keeps what was already
                // written.
                if (aborted()) return false;
                out.write(buffer, 0, read);
                done += read;
                listener.onProgress(total, done);
            }
        }
        // equalsIgnoreCase lets an upper-case expected value match md5Of's lower-case hex; a null
        // checksum skips the check.
        if (checksum != null && !checksum.equalsIgnoreCase(md5Of(destination))) {
            throw new Md5HashVerificationException("Checksum mismatch for " + destination.getName());
        }
        return true;
    }

    @Override
    protected boolean handleOutputStream(OutputStream outputStream) {
        throw new AssertionError("A download sends no body");
    }

    @Override
    protected void handleErrorStream(int responseCode, InputStream errorStream) {
        listener.onHttpError(responseCode);
    }

    @Override
    protected void handleFailure(Exception e) {
        listener.onFailure(e);
    }

    @Override
    protected void handleAbort() {
    }

    /**
     * Digests the file in 8 KB chunks and returns 32 lower-case hex digits.
     */
    private static String md5Of(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) md5.update(buffer, 0, read);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
