package com.dalnotix.android.utils;

import android.view.View;

/**
 * Base class for OnClickListeners that restricts them from firing
 * more than ones until reset is called on the guard.
 */
public abstract class SingleClickListener implements View.OnClickListener {

	private final ClickGuard guard;

	/**
	 * Single Threaded static class that tracks whether or not a click listener should fire [once]
	 */
	public static class ClickGuard {

		private boolean locked;

		public ClickGuard() {
			locked = false;
		}

		public void reset() {
			locked = false;
		}

		static boolean isLocked(ClickGuard guard) {
			return guard.locked;
		}

		static void setLocked(ClickGuard guard, boolean locked) {
			guard.locked = locked;
		}
	}

	public SingleClickListener(ClickGuard guard) {
		this.guard = guard;
	}

	@Override
	public final void onClick(View v) {
		if (!ClickGuard.isLocked(guard)) {
			ClickGuard.setLocked(guard, true);
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);
}
