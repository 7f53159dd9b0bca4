package com.dalnotix.android;

import android.os.Bundle;

/**
 * Hosts LibrarySettingsFragment, the library's view settings that LibraryFragment opens on phones.
 */
public class LibrarySettingsActivity extends LoggedInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LibrarySettingsFragment())
                    .commit();
        }
    }
}
