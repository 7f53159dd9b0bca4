/*
 * Opens the support page and the privacy policy as view intents, so the system picks the handling
 * app. When no app can handle the intent, the failure is logged to Crashlytics and swallowed, and
 * callers get no signal.
 */
package com.dalnotix.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Utility class for performing common intents with third-party applications.
 */
public abstract class BrowserUtils {
	public static void openSupportPage(Context context) {
		// Only ActivityNotFoundException is caught; any other failure from startActivity
		// propagates to the caller.
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/support"));
			context.startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			FirebaseCrashlytics.getInstance().log("No browser to handle browser intent.");
		}
	}

    /** Opens the privacy policy in the default browser. */
	public static void openPrivacyPolicy(FragmentActivity activity) {
        try {
            Uri privacyUri = Uri.parse("https://www.vendor.example/privacy/");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, privacyUri);
            activity.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().log("No browser to handle privacy policy intent.");
        }
    }

}
