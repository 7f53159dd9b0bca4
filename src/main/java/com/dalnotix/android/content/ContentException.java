package com.dalnotix.android.content;

import com.dalnotix.android.library.LibraryException;

/**
 * A title's content (its TOC, an exhibit, a file) is missing or can't be read.
 */
@SuppressWarnings("serial")
public class ContentException extends LibraryException {

    public ContentException(String message) {
        super(message);
    }

    public ContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
