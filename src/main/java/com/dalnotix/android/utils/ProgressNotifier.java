/*
 * Keeps the last progress value and pushes each new one to registered listeners synchronously, in
 * registration order. Null listeners are ignored on add and remove.
 */
package com.dalnotix.android.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProgressNotifier {
	public void addListener(ProgressListener progressListener) {
		if (progressListener == null) {
			return;
		}

		// There is no duplicate check, so a listener added twice is notified twice.
		listeners.add(progressListener);
	}


	public void removeListener(ProgressListener progressListener) {
		if (progressListener != null) {
			listeners.remove(progressListener);
		}
	}


	public void setProgress(int progress) {
		this.progress = progress;

		for (ProgressListener listener : listeners) {
			try {
				// If one listener throws, the exception is logged and the rest are still notified;
				// the stored value is already updated.
				listener.onProgress(progress);
			}
			catch (Exception e) {
				Log.w(TAG, (String)null, e);
			}
		}
	}


	public int getProgress() {
		return progress;
	}


	private int progress;
	private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();

	private static final String TAG = "y0";


	/**
	 * Callback interface for objects that want to be notified of progress updates.
	 */
	public interface ProgressListener {
		/**
		 * Called with the new progress value.
		 */
		void onProgress(int progress);
	}
}
