/*
 * Runs the logout sequence once downloads are cancelled. With an access token, run asks the
 * SessionManager to log out and continues through SessionCompleteLogout when the session
 * completes; without one it proceeds directly. performLogout runs on the activity's UI thread
 * through LogoutUiRunnable, or on the current thread when no activity was given. It clears push,
 * analytics, notification, language, org-feature, workflow and user-data state, shuts down the
 * application's services, loads a fresh profile, dismisses the lock dialog and then runs the
 * caller's callback.
 */
package com.dalnotix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import auth.SessionManager;
import app.language.LanguageUtils;
import app.firebase.FirebaseManager;
import userdata.UserDataStore;

import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.axis.analytics.AppEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.forms.WorkFlowsDataHelper;
import com.dalnotix.android.utils.FeatureFlags;

class LogoutTask implements Runnable {
	final DalnotixApplication app;
	final AlertDialog dialog;
	final Runnable onComplete;
	final BaseActivity activity;
	/**
	 * Passed to SessionManager.logout.
	 */
	final boolean clearProfile;

	LogoutTask(
			DalnotixApplication app, AlertDialog dialog, Runnable onComplete,
			BaseActivity activity, boolean clearProfile
	) {
		this.app = app;
		this.dialog = dialog;
		this.onComplete = onComplete;
		this.activity = activity;
		this.clearProfile = clearProfile;
	}

	static void startLogout(LogoutTask task) {
		task.logoutOnUiThread();
	}

	@Override
	public void run() {
		if (DalnotixApplication.accountManagerOf(app).hasAccessToken()) {
			SessionManager session = app.getSession();
			// The listener is added before logout starts, so the completion callback cannot be
			// missed.
			session.addSessionListener(null, new SessionCompleteLogout(this, session));
			session.logout(clearProfile, app);
		} else {
			logoutOnUiThread();
		}
	}

	private void logoutOnUiThread() {
		if (activity != null) {
			activity.runOnUiThread(new LogoutUiRunnable(this));
		} else {
			performLogout();
		}
	}

	void performLogout() {
		if (app != null && app.pushTokenManager != null) {
			app.pushTokenManager.removePushNotificationToken(app);
		}
		if (FeatureFlags.isUserKeyAnalyticsEnabled()) {
			AnalyticsUtils analyticsUtils = new AnalyticsUtils();
			SharedPreferences sharedPreferences = app.getSharedPreferences("UserKeyAnalytics", Context.MODE_PRIVATE);
			analyticsUtils.removeUserId(sharedPreferences);
			DalnotixApplication.setUserKeySaved(false);
		}

		app.clearNoticesState();
		app.getLocalNotificationsManager().cancelNotificationsAlarm();
		app.localNotificationsDataSource.removeUnreadNotificationsData();
		app.localNotificationsDataSource.resetLocalNotificationsFlag();
		app.courseAssignedNotificationsDataSource.removeUnreadNotificationsData();
		app.pendingNoticeStore.clear();
		LanguageUtils.INSTANCE.resetLanguage();
		if (app.generateLocalNotification!=null) {
			app.generateLocalNotification.cancelAllLocalNotifications();
		}
		if (app.warningNotificationHelper!=null) {
			app.warningNotificationHelper.cancelWarningNotification();
		}
		FirebaseManager.Companion.clear();
		new OrgFeatureStore(app.getApplicationContext()).clearAll();
		new WorkFlowsDataHelper(app.getApplicationContext()).removeWorkFlowsData();
		app.resetAudioAndFeedbackPrefs();
		new UserDataStore(app.getApplicationContext()).clear();
		app.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.LOGOUT.getLookupKey());
		// Services are stopped before resetForNewProfile nulls them. The session is cleared
		// afterwards so getSession binds to the new profile.
		app.shutdownServices();
		app.resetForNewProfile(null);
		app.clearSession();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		app.setSessionActive(true);
		AnalyticsDataSource.Companion.destroyAnalyticsDataSouce();
		// onComplete must be non-null. It runs after the dialog is dismissed and state is reset.
		onComplete.run();
		app.loggingOut = true;
	}
}
