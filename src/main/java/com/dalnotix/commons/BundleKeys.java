/*
 * call() runs in a fixed order: prepare, then the request body only if prepare turned output on,
 * then the status code, a possible cross-protocol redirect, handleHeader, and last the error body
 * or the normal body. A false from any handler ends the request with false. abort() may run on
 * another thread and closes the live connection.
 */
package com.dalnotix.commons;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * An HTTP request run by call(), as a template: subclasses prepare the connection and handle the
 * body they send, the headers, the reply or the error reply, failures and aborts. A redirect to
 * another protocol, which HttpURLConnection does not follow, is offered to
 * shouldHandleCrossProtocolRedirect.
 */
public abstract class BundleKeys implements Abortable {
    private final URL url;
    /**
     * Volatile, so a flag set by abort() on another thread is seen by call().
     */
    private volatile boolean aborted;
    private HttpURLConnection connection;

    public BundleKeys(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    public HttpURLConnection getHttpUrlConnection() {
        return connection;
    }

    protected abstract void prepare(HttpURLConnection urlConnection) throws ProtocolException;

    protected abstract boolean handleHeader(HttpURLConnection urlConnection, int responseCode);

    protected abstract boolean handleInputStream(InputStream inputStream) throws IOException;

    protected abstract boolean handleOutputStream(OutputStream outputStream) throws IOException;

    protected abstract void handleErrorStream(int responseCode, InputStream errorStream) throws IOException;

    protected abstract void handleFailure(Exception e);

    protected abstract void handleAbort();

    /** Returns true when the redirect is taken care of, which ends this request successfully. */
    protected boolean shouldHandleCrossProtocolRedirect(URL redirectUrl) {
        return false;
    }

    @Override
    public void abort() {
        aborted = true;
        // Read once into a local, so the null check and the disconnect use the same connection;
        // disconnecting makes blocked I/O in call() throw.
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    @Override
    public boolean aborted() {
        return aborted;
    }

    @Override
    public Boolean call() {
        // Aborted before starting: no connection is opened and no handler runs.
        if (aborted) return false;
        try {
            connection = (HttpURLConnection) url.openConnection();
            prepare(connection);
            if (connection.getDoOutput()) {
                try (OutputStream out = connection.getOutputStream()) {
                    if (!handleOutputStream(out)) return false;
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 == 3) {
                String location = connection.getHeaderField("Location");
                if (location != null) {
                    URL target = new URL(url, location);
                    if (!target.getProtocol().equals(url.getProtocol()) && shouldHandleCrossProtocolRedirect(target)) return true;
                }
            }
            if (!handleHeader(connection, code)) return false;
            if (code >= 400) {
                InputStream error = connection.getErrorStream();
                // An empty stream is passed when the server sends no error body, so the handler
                // never gets null.
                handleErrorStream(code, error != null ? error : new ByteArrayInputStream(new byte[0]));
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                return handleInputStream(in);
            }
        } catch (IOException | RuntimeException e) {
            // Once aborted, the exception that the disconnect causes is reported as an abort, not
            // as a failure.
            if (aborted) handleAbort();
            else handleFailure(e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
