/*
 * Holds the current Axis (site, brand, hashed default password) in memory and keeps it as JSON in
 * axis.json under the app files directory. loadFromFile reads that file, or falls back to an empty
 * Axis. setSite replaces the site, pushes it into the ApiContext and writes the file only when the
 * brand's colors are valid. clear drops the in-memory copy and deletes the file.
 */
package com.dalnotix.android.axis;

import android.content.Context;
import android.graphics.Color;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.axis.Axis;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.Site;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AxisManager {

	private static final String TAG = "AxisManager";
	
	private File mJsonFile;
	private Axis mAxis;
	
	private File buildJsonFile(Context context) {
		return new File(context.getFilesDir(), "axis.json");
	}
	
	private boolean validateBrandColor(String color) {
		// A valid color is six characters that parse as base 16, such as "1A2B3C"; "FFF" or
		// "#1A2B3C" fails.
		if (color.length() != 6) {
			return false;
		} else {
			try {
				Long.parseLong(color, 16);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	private boolean parseColorStrings() {
		// All four colors must pass before any int field is set, so a single bad color leaves
		// every int color unchanged.
		if (validateBrandColor(mAxis.brand.titleColor) && 
				validateBrandColor(mAxis.brand.backgroundColor) && 
				validateBrandColor(mAxis.brand.accentColor) && 
				validateBrandColor(mAxis.brand.darkColor)) {
			// Only continue if the color strings are valid
			mAxis.brand.titleColorInt = Color.parseColor("#" + mAxis.brand.titleColor);
			mAxis.brand.backgroundColorInt = Color.parseColor("#" + mAxis.brand.backgroundColor);
			mAxis.brand.accentColorInt = Color.parseColor("#" + mAxis.brand.accentColor);
			mAxis.brand.darkColorInt = Color.parseColor("#" + mAxis.brand.darkColor);
			return true;
		} else {
			return false;
		}
		
	}
	
	// Updates the brand in memory only; doesn't write to file
	private boolean setBrand(Brand brand) {
		
		if (mAxis != null) {
			// Rebuilds the axis with the new brand while keeping its site and password; if no axis
			// is loaded, the brand is not stored.
			mAxis = new Axis(mAxis.site, brand, mAxis.hashedDefaultPassword);
		}
		
		if (brand != null) {
			if (parseColorStrings()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public void clear() {
		mAxis = null;
		
		if (mJsonFile != null) {
			mJsonFile.delete();
		}
	}

	public Axis getAxis() {
		return mAxis;
	}
	
	public Axis loadFromFile(Context context) {
		mJsonFile = buildJsonFile(context);
		LogUtils.logDebug(TAG, mJsonFile.getAbsolutePath());

		if (mJsonFile.exists()) {
			Gson s = new Gson();
			try {
				// Reads the file as UTF-8 into an Axis; any read or parse error is logged and
				// leaves mAxis null.
				mAxis = s.fromJson(new InputStreamReader(
						new FileInputStream(mJsonFile), "UTF8"), Axis.class);
			} catch (FileNotFoundException e) {
				LogUtils.logErrorWithThrowable(TAG, null, e);
				mAxis = null;
			} catch (UnsupportedEncodingException e) {
				LogUtils.logErrorWithThrowable(TAG, null, e);
				mAxis = null;
			} catch (JsonParseException e) {
				LogUtils.logErrorWithThrowable(TAG, null, e);
				mAxis = null;
			}
		}
		
		// Falls back to an empty Axis, so getAxis returns non-null after a load until clear is
		// called.
		if (mAxis == null) {
			mAxis = new Axis();
		}
		
		return mAxis;
	}
	
	/**
	 * setSite to the passed-in site and brand; if the brand is valid
	 * the axis is written to the file.
	 */
	public boolean setSite(Context context, Site site, Brand brand) {
		
		if (mAxis != null) {
			// Rebuilds with the given site and current brand, but passes null for the hashed
			// default password.
			mAxis = new Axis(site, mAxis.brand, null);
		}
		
		/* set site to api context */
		DalnotixApplication application = DalnotixApplication.get(context);
		ApiContext apiContext = application.getApiContext();
	
		if (site != null && apiContext != null) {
			apiContext.setSite(site);
		}
		
		// The in-memory site and brand change either way; the file is written only when the brand
		// is non-null and all its colors are valid.
		if (setBrand(brand)) {
			writeAxisToFile(context, mAxis);
			return true;
		} else {
			return false;
		}
	}

	public void writeAxisToFile(Context context, Axis axis) {
		// Memory is updated before the write, so it changes even when writing the file fails;
		// write errors are only logged.
		mAxis = axis;
		
		try {
			mJsonFile = buildJsonFile(context);
			Gson s = new Gson();
			FileOutputStream output = new FileOutputStream(mJsonFile);
			output.write(s.toJson(mAxis).getBytes("UTF8"));
		} catch (FileNotFoundException e) {
			LogUtils.logErrorWithThrowable(TAG, null, e);
		} catch (UnsupportedEncodingException e) {
			LogUtils.logErrorWithThrowable(TAG, null, e);
		} catch (IOException e) {
			LogUtils.logErrorWithThrowable(TAG, null, e);
		}
	}
}
