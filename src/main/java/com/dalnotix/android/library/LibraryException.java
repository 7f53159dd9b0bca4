package com.dalnotix.android.library;

/**
 * A library or its content can't be read or changed as asked.
 */
@SuppressWarnings("serial")
public class LibraryException extends Exception {

    public LibraryException(String message) {
        super(message);
    }

    public LibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
