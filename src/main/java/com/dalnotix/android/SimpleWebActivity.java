/*
 * Shows one WebView with JavaScript enabled, locked to sensor portrait when the portrait_only
 * resource is true. Setting a WebViewClient makes pages load inside this view, and its interceptor
 * hands every request to default handling.
 */
package com.dalnotix.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.axis.R;

/**
 * Hosts a WebView with JavaScript enabled.
 */
public class SimpleWebActivity extends FragmentActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag comes from resources, so resource qualifiers decide per device whether the lock
		// applies.
		if (getResources().getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		setContentView(R.layout.activity_simple_web);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
				// Returning the default leaves each request to the WebView's own network loading.
				return super.shouldInterceptRequest(view, request);
			}
		});
	}

}
