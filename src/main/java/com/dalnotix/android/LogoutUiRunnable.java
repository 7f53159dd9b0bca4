/*
 * Runnable that calls LogoutTask.performLogout on an activity's UI thread.
 */
package com.dalnotix.android;

class LogoutUiRunnable implements Runnable {
	final LogoutTask task;

	LogoutUiRunnable(LogoutTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.performLogout();
	}
}
