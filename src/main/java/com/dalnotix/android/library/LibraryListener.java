/*
 * Callback interface that receives a library sort field when notified.
 */
package com.dalnotix.android.library;

public interface LibraryListener {
    public void onLibraryChanged(Library.SortField2 libraryMode);
}
