package com.dalnotix.api;

/**
 * Reports an HTTP 405 (method not allowed) response together with its body.
 */
public class InvalidHttpMethodException extends Exception {

    byte[] mResponse;

    public InvalidHttpMethodException(String message, byte[] response) {
        super(message);
        // The array is kept by reference, so changes the caller makes to it afterwards show here.
        mResponse = response;
    }

    public byte[] getResponse() {
        return mResponse;
    }
}
