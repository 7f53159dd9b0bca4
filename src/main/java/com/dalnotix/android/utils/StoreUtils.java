/*
 * Builds a store page link for one book, adds campaign tracking parameters, and hands it to
 * whatever app handles view intents.
 */
package com.dalnotix.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.s9object.EventInfo;

public abstract class StoreUtils {
	/** Opens the store page for the given book in the installed browser application */
	public static void openStoreLink(Context context, String s9Isbn, String referingSlug) {
		Intent storeLinkIntent = new Intent(Intent.ACTION_VIEW);
		Uri.Builder uriBuilder = new Uri.Builder();
		Uri storeUrl;

		uriBuilder.scheme("http");
		uriBuilder.authority("www.vendor.example");
		uriBuilder.path("store");
		uriBuilder.appendPath("book");
		// appendPath encodes the ISBN, so characters such as slashes cannot add extra path
		// segments.
		uriBuilder.appendPath(s9Isbn);
		uriBuilder.appendQueryParameter("utm_campaign", "android_native_client_store_link");
		uriBuilder.appendQueryParameter("utm_source", "Android Native Client");
		uriBuilder.appendQueryParameter("utm_medium", "referral");
		// referingSlug is passed through as utm_content, unchanged apart from query encoding.
		uriBuilder.appendQueryParameter("utm_content", referingSlug);
		storeUrl = uriBuilder.build();
		storeLinkIntent.setData(storeUrl);

		try {
			context.startActivity(storeLinkIntent);
			// The StoreView event is logged only after startActivity returns, so a missing handler
			// logs no event.
			DalnotixApplication.get(context).logEvent(new EventInfo.StoreView());
		}
		catch(ActivityNotFoundException e) {
			LogUtils.logDebug("StoreUtils", "No Intent available to handle action");
		}
	}
}
