package com.dalnotix.android.library;

/**
 * Where the reader last stood in a title: the exhibit and, optionally, a fragment in it.
 */
public class ReadLocation {
    public String exhibitId;
    public String fragmentId;
    public String scrollPosition;
}
