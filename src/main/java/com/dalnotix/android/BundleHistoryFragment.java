package com.dalnotix.android;

import android.os.Bundle;

/**
 * Base-class for DalnotixFragments which must be associated with a BundleHistory. The
 * bundle history id is read from the creation arguments or the saved state.
 */
public class BundleHistoryFragment extends DalnotixFragment {
    private static final String TAG = "z";

    String mBundleHistoryId;

    //---- (Inheritable) Fragment Lifecycle --------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments, and having neither throws. The id itself
        // can still be null when the key is absent, since that is not checked.
        Bundle restoreBundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (restoreBundle == null) {
            throw new IllegalArgumentException(TAG + " must be given a bundleHistoryId with key BUNDLE_HISTORY_ID as an argument");
        }
        mBundleHistoryId = restoreBundle.getString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the id lets onCreate restore it after recreation.
        outState.putString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", mBundleHistoryId);
        super.onSaveInstanceState(outState);
    }

    //---- Public Accessors/Mutators ---------------------------------------------------------------

    String getBundleHistoryId() {
        return mBundleHistoryId;
    }
}
