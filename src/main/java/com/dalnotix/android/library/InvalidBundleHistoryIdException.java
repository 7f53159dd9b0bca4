/*
 * Library exception that keeps the rejected bundle history id along with its message.
 */
package com.dalnotix.android.library;

@SuppressWarnings("serial")
public class InvalidBundleHistoryIdException extends LibraryException {
    public InvalidBundleHistoryIdException(String bundleHistoryId, String message) {
        super(message);
        this.bundleHistoryId = bundleHistoryId;
    }

    private String bundleHistoryId;
}
