package com.dalnotix.android.library;

/**
 * The external storage that holds the content is not mounted.
 */
@SuppressWarnings("serial")
public class ExternalStorageNotReadyException extends LibraryException {

    public ExternalStorageNotReadyException(String message) {
        super(message);
    }
}
