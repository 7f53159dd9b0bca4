/*
 * Base activity for screens bound to one bundle history id. onCreate resolves the id and fails
 * fast without it. onResume starts the note manager's syncer for that id and onPause stops it.
 * onSaveInstanceState stores the id so a recreated activity can find it again.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.note.NotationSyncer;

public abstract class BundleHistoryBaseActivity extends LoggedInActivity {
	private DalnotixApplication mApplication;

	String mBundleHistoryId;

	protected String getBundleHistoryId() {
		return mBundleHistoryId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

		// The launching intent is read before the saved state, so an id in the intent wins over a
		// restored one.
		if (mBundleHistoryId == null){
			Intent intent = getIntent();
			mBundleHistoryId = intent.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY");
		}

		if (mBundleHistoryId == null && savedInstanceState != null) {
			mBundleHistoryId = savedInstanceState.getString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY");
        }

		// Reached only when neither source held the id, so getBundleHistoryId is non-null once
		// onCreate returns.
		if (mBundleHistoryId == null) {
			throw new IllegalArgumentException("BundleHistoryActivity must be started with an intent containing a BundleHistoryId specified by key: BUNDLE_HISTORY_ID_KEY");
		}

		mApplication = DalnotixApplication.get2(this);
	}

    @Override
    protected void onPause() {
        // Stop the NotationSyncer while paused.
        super.onPause();
        NotationSyncer notationSyncer = mDalnotixContext.getNoteManager();
        if (notationSyncer != null) {
            notationSyncer.stop();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

		NotationSyncer notationSyncer = mDalnotixContext.getNoteManager();
		if (notationSyncer != null){
			// Restarts syncing each time the activity returns to the foreground, pairing with the
			// stop in onPause.
			notationSyncer.start(mBundleHistoryId);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", mBundleHistoryId);
		super.onSaveInstanceState(outState);
	}
}
