package com.dalnotix.api;

import com.google.gson.JsonSyntaxException;
import com.dalnotix.commons.BundleKeys;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;


/**
 * {@link JsonRequest} is an HTTP request that sends and receives JSON and reports the result to an {@link ApiCallback}.
 * <p>Error responses are reported through {@link #handleErrorStream(int, InputStream)}, including
 * <code>InvalidHttpMethodException</code> and <code>FileNotFoundException</code>.</p>
 */
class JsonRequest<T extends Response<?>> extends BundleKeys {
    private static final int MAX_ERROR_STREAM_READ_SIZE = 8192; // 0x2000 = 2^13

    private final Object mBody;
    private static final int ERROR_STREAM_BUF_SIZE = 512;
    private static final int DEBUG_STREAM_BUF_SIZE = 512;
    private final ApiCallback<T> mCallback;
    private String mAccessToken;
    /**
     * Sent as the value of the X-AnalyticsContext header.
     */
    private String mAnalyticsContext;
    /**
     * Timeouts are in milliseconds: 30000 is 30 s to connect and 60000 is 60 s to read. The
     * setters only take effect if called before prepare runs.
     */
    private int mConnectTimeout = 30000;
    private final TypeToken<T> mTypeToken;
    /**
     * These are static, so one value is shared by every request. A null value means the header is
     * left out.
     */
    private static String sAppIdentifier, sAppVersion, sUserAgent;
    private int mReadTimeout = 60000;
    private final String mMethod;

    private boolean mOutputJsonShouldSerializeNull = false; // when set, null fields are written to the request body.
    private static final String JSON_MIME_TYPE = "application/json";

    public JsonRequest(URL url, TypeToken<T> typeToken, ApiCallback<T> callback) {
        // GET has a null body, so prepare enables no output and sends no Content-Type.
        this(url, "GET", null, typeToken, callback);
    }

    public JsonRequest(URL url, String method, Object body, TypeToken<T> typeToken, ApiCallback<T> callback) {
        super(url);
        mMethod = method;
        mBody = body;
        mCallback = callback;
        mTypeToken = typeToken;
    }

    public static void setAppIdentifier(String appIdentifier) {
        JsonRequest.sAppIdentifier = appIdentifier;
    }

    public static void setAppVersion(String appVersion) {
        JsonRequest.sAppVersion = appVersion;
    }

    public static void setUserAgent(String userAgent) {
        JsonRequest.sUserAgent = userAgent;
    }

    @Override
    protected void handleAbort() {
    }

    @Override
    protected void handleErrorStream(int responseCode, InputStream errorStream) throws IOException {
        Gson jsonInterpreter = new Gson();
        /* Read the error body until it ends or more than MAX_ERROR_STREAM_READ_SIZE bytes have been read. */
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        byte[] inputStreamBuffer = new byte[ERROR_STREAM_BUF_SIZE];
        int bytesDownloadedCounter = 0, bytesReadPerEvent = 0;
        // The read runs before the limit check, so up to one extra 512-byte buffer is kept.
        // Example: after 16 reads (8192 bytes) the count is still not over the limit, a 17th read
        // brings it to 8704, and the next read is discarded.
        while (((bytesReadPerEvent = errorStream.read(inputStreamBuffer)) != -1) && (bytesDownloadedCounter <= MAX_ERROR_STREAM_READ_SIZE)) {
            bytesDownloadedCounter += bytesReadPerEvent;
            bOutStream.write(inputStreamBuffer, 0, bytesReadPerEvent);
        }
        // A 405 is checked before parsing, so its body is reported raw through handleFailure
        // rather than as an API status.
        if (this.getHttpUrlConnection().getResponseCode() == HttpURLConnection.HTTP_BAD_METHOD) {
            handleFailure(new InvalidHttpMethodException("HTTP method not allowed", bOutStream.toByteArray()));
            return;
        }

        /* Interpret API object response and pass output to the callback.*/
        byte[] urlConnectionByteStream = bOutStream.toByteArray();
        try {
            ByteArrayInputStream bInStream = new ByteArrayInputStream(urlConnectionByteStream);
            InputStreamReader inReader = new InputStreamReader(bInStream);
            Response<Object> errorMessage = jsonInterpreter.fromJson(inReader, new TypeToken<Response<Object>>() {
            }.getType());
            /* Close the reader.*/
            inReader.close();
            if (errorMessage != null && errorMessage.status != null && "DeviceLimitExceeded".equals(errorMessage.status.statusCode)) {
                /* Parse the body again to read the device limit information. */
                bInStream = new ByteArrayInputStream(urlConnectionByteStream);
                inReader = new InputStreamReader(bInStream);
                Response.DeviceLimitExceededResponse deviceLimitExceededResponse =
                        jsonInterpreter.fromJson(inReader, Response.DeviceLimitExceededResponse.class);
                /* Close the reader.*/
                inReader.close();
                /* Merge the device limit information into the status details. */

                if (errorMessage.status == null) errorMessage.status = new Response.Status();
                if (errorMessage.status.statusDetails == null) errorMessage.status.statusDetails = new HashMap<>();
                // Entries from info replace any status detail with the same key.
                if (deviceLimitExceededResponse != null && deviceLimitExceededResponse.info != null)
                    errorMessage.status.statusDetails.putAll(deviceLimitExceededResponse.info);
            }
            // The status may be null if the body had none, so onApiError must accept a null
            // status.
            mCallback.onApiError(responseCode, errorMessage != null ? errorMessage.status : null);
        } catch (JsonSyntaxException jsonSyntaxException) {
            /* If it's a (HTTP) 404-status Request Failure, then send an more specified FileNotFoundException. */
            if (this.getHttpUrlConnection().getResponseCode() == 404) {
                handleFailure(new FileNotFoundException("API path not found: " + this.getUrl()));
            } else {
                handleFailure(jsonSyntaxException);
            }
        }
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
        Gson jsonInterpreter = new Gson();
        InputStreamReader inReader = new InputStreamReader(inputStream);
        BufferedReader b = new BufferedReader(inReader);
        T principalObject = jsonInterpreter.fromJson(b, mTypeToken.getType());
        ((ApiCallback) mCallback).onSuccess(principalObject);
        return true;
    }

    @Override
    protected boolean handleOutputStream(OutputStream outputStream) throws IOException {
        // The serializer is chosen per request from mOutputJsonShouldSerializeNull.
        Gson serializer = (mOutputJsonShouldSerializeNull) ? new GsonBuilder().serializeNulls().create() : new Gson();

        OutputStreamWriter outWriter = new OutputStreamWriter(outputStream);
        serializer.toJson(mBody, outWriter);
        // The writer is not closed, so flushing is what pushes the buffered JSON into the
        // connection.
        outWriter.flush();
        return true;
    }

    @Override
    protected void prepare(HttpURLConnection urlConnection) throws ProtocolException {
        urlConnection.setConnectTimeout(mConnectTimeout);
        urlConnection.setReadTimeout(mReadTimeout);
        /*Set language based on default locale.*/
        if (Locale.getDefault().getLanguage() != null)
            urlConnection.addRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
        // Output is enabled only when there is a body; handleOutputStream is reached only in that
        // case.
        if (mBody != null) {
            urlConnection.setDoOutput(true);
            /* Register that the request will use the JSON_MIME_TYPE.*/
            urlConnection.addRequestProperty("Content-Type", JSON_MIME_TYPE);
        }
        /* Appends the user-agent header of this device.*/
        if (sUserAgent != null)
            urlConnection.addRequestProperty("User-Agent", sUserAgent);
        /* Appends the app identifier header.*/
        if (sAppIdentifier != null)
            urlConnection.addRequestProperty("X-AppIdentifier", sAppIdentifier);
        /* Appends the app version header.*/
        if (sAppVersion != null)
            urlConnection.addRequestProperty("X-AppVersion", sAppVersion);
        /* Appends the analytics context header.*/
        if (this.mAnalyticsContext != null)
            urlConnection.addRequestProperty("X-AnalyticsContext", this.mAnalyticsContext);
        /* Access Token*/
        if (this.mAccessToken != null && !mAccessToken.isEmpty())
            urlConnection.addRequestProperty("Authorization", "Bearer " + mAccessToken);
        /* Responses are expected as UTF-8 JSON.*/
        urlConnection.addRequestProperty("Accept", JSON_MIME_TYPE);
        urlConnection.addRequestProperty("Accept-Charset", "utf-8");
        /* Note that urlConnection.setDoInput(true) doesn't need to be called again since it's default behavior. */
        urlConnection.setRequestMethod(mMethod);
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setAnalyticsContext(String analyticsContext) {
        mAnalyticsContext = analyticsContext;
    }

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    /**
     * When this flag is turned on, all <code>null</code> fields are
     * written explicitly in the JSON request body.
     */
    public void setOutputJsonShouldSerializeNull(boolean outputJsonShouldSerializeNull) {
        mOutputJsonShouldSerializeNull = outputJsonShouldSerializeNull;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

}
