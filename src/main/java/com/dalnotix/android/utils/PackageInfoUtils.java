package com.dalnotix.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PackageInfoUtils {

	/**
	 * Example: version "1.2.3-alpha" gives "ReaderAndroid/1.2.3".
	 */
	public static String getUserAgent(Context context, boolean isNativeClient) {
		return new StringBuilder()
			.append(isNativeClient ? "ReaderAndroid" : "iPhoneSafari")
			.append("/")
			.append(getShortVersionName(context))
			.toString();
	}

	/**
	 * @return string in the form a.b.c. This may contain an optional trailer after the first three segments,
	 * such as -alpha, -anythingyouwant
	 */
	public static String getVersionName(Context context) {
		PackageInfo packageInfo= getPackageInfo(context);
		
		if (packageInfo == null) {
			// The sentinel has no hyphen, so the short name is "invalid" too.
			return "invalid"; // return a sentinel value
		}
		
		return packageInfo.versionName;
	}

	/**
	 * @return string in the form a.b.c. This will not contain any part of the string returned by
	 * getVersionName after a hyphen
	 */
	public static String getShortVersionName(Context context) {
		String versionName = getVersionName(context);
		// Only the first hyphen counts; everything after it is dropped.
		int trailerIdx = versionName.indexOf('-');

		if (trailerIdx >= 0) {
			versionName = versionName.substring(0, trailerIdx);
		}

		return versionName;
	}

	/**
	 * @return the version code associated with this build
	 */
	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		// -1 marks a failed lookup.
		return packageInfo == null ? -1 : packageInfo.versionCode;
	}

	static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null; // assume failure by default
		PackageManager packageManager = context.getPackageManager();

		if (packageManager != null) {
			try {
				// A missing package name is swallowed and yields null.
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) { }
		}

		return packageInfo;
	}
}
