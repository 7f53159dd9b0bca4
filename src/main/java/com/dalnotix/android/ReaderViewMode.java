/*
 * Three reader display modes: reader only, reader with options, and live view.
 */
package com.dalnotix.android;

public enum ReaderViewMode {
    READER_VIEW_ONLY, READER_VIEW_WITH_OPTIONS, LIVE_VIEW
}
