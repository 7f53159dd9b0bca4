package com.dalnotix.api;

/** The outcome of an API request: its result, a failure to get one, or the server's error status. */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);

    void onApiError(int statusCode, Response.Status status);
}
