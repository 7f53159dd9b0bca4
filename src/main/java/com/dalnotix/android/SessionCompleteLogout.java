/*
 * Session listener that removes itself once the session completes, then continues the logout task.
 */
package com.dalnotix.android;

import auth.SessionManager;

class SessionCompleteLogout implements SessionManager.SessionCompleteListener {
	final LogoutTask task;
	final SessionManager session;

	SessionCompleteLogout(LogoutTask task, SessionManager session) {
		this.task = task;
		this.session = session;
	}

	@Override
	public void onSessionComplete() {
		session.removeSessionListener(this);
		LogoutTask.startLogout(task);
	}
}
