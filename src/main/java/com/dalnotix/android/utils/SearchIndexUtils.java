package com.dalnotix.android.utils;

import com.dalnotix.android.library.SearchIndexDownloadTask;
import com.dalnotix.commons.FileUtils;
import com.dalnotix.s9object.SearchIndexInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import com.google.gson.Gson;

/**
 * Instances only hold a parsed version as prefix and number.
 */
public class SearchIndexUtils {
	/**
	 * @return The stored current version string.
	 */
	public static String getCurrentVersion() {
		return currentVersion;
	}

    public static void setCurrentVersion(String currentVersion) {
        SearchIndexUtils.currentVersion = currentVersion;
    }

    /**
     * Held only in memory for the process; this class does not persist it.
     */
    private static String currentVersion = null;


	/**
	 * Checks whether there is an index under the given books directory and whether
	 * or not it is "current". Whether or not an index is "current" is determined
	 * by the index version number committed to manifest.json in the index directory.
	 *
	 * Index manifest metadata must be of the "2.x" style in order to be considered
	 * "current" for the purpose of this method. Any index that is not current
	 * will be removed (if present).
	 *
	 * @return True if the given book directory contains an up-to-date search index. False
	 * otherwise, including when not in possession of any index at all.
	 */
	public static boolean isIndexCurrent(File bookDir, int currentBundleVersion) {
		final SearchIndexDownloadTask.SearchIndexParams params = readManifest(bookDir);
		final String version = params != null ? params.info.indexVersion : null;
		File lucenePath = ContentUtils.getLuceneDir(bookDir);

		// Index versions are of the form prefix + '.' + number
		SearchIndexUtils indexVersion = parseVersion(version);
		// Only "2.x" versions count; "2.7" parses to prefix "2" and number 7.
		if (indexVersion != null && "2".equals(indexVersion.prefix)) {
			// Compare the version stored in the manifest with the given bundle version.
			// If it is older, consider the index out of date.
			final Integer bundleVersion = params != null ? params.version : null;
			// Current when the manifest's bundle version is at least the requested one. Stored 12
			// passes for 10 but fails for 13.
			if (bundleVersion != null && currentBundleVersion <= bundleVersion) {
				return true;
			} else {
				try {
                    // Deleting the index is a side effect of the check; a failed delete is only
                    // logged and the result is still false.
                    FileUtils.deleteRecursively(lucenePath);
				}
				catch (IOException e) {
					LogUtils.logDebugWithThrowable(TAG, null, e);
				}

				return false;
			}
		}
		// Something is funny about the found index. Let's just remove it to be safe.
		try {
            FileUtils.deleteRecursively(lucenePath);
		}
		catch (IOException e) {
			LogUtils.logDebugWithThrowable(TAG, null, e);
		}

		return false;
	}


	public static boolean needsIndexUpdate(SearchIndexInfo newSearchIndexInfo, File bookDir) {
		boolean needsIndex = false;
		SearchIndexDownloadTask.SearchIndexParams existingParams = readManifest(bookDir);
		String existingVersion = existingParams != null ? existingParams.info.indexVersion : null;
		String newVersion = newSearchIndexInfo != null ? newSearchIndexInfo.indexVersion : null;


        SearchIndexUtils parsedExistingVersion = parseVersion(existingVersion);
        SearchIndexUtils parsedNewVersion = parseVersion(newVersion);
		// When the existing index is not 2.x, any parseable new version triggers an update,
		// whatever its prefix.
		if (parsedExistingVersion != null && "2".equals(parsedExistingVersion.prefix)) {
			// compare revision numbers first

			final Integer existingRev = (existingParams != null ? existingParams.info.revision : null);
			final Integer newRev = newSearchIndexInfo != null ? newSearchIndexInfo.revision : null;

			// A newer or newly present revision decides on its own; a null new revision defers to
			// the version number.
			if (newRev != null) {
				if (existingRev == null) {
					needsIndex = true;
				}
				else if (newRev > existingRev) {
					needsIndex = true;
				}
			}

			// otherwise check whether the new version number is higher
			if (!needsIndex && parsedNewVersion != null) {
				// Only numbers are compared, not prefixes: existing "2.3" against new "5.4"
				// compares 3 with 4.
				if (parsedExistingVersion.number < parsedNewVersion.number) {
					needsIndex = true;
				}
			}
		}
		else if (parsedNewVersion != null) {
			needsIndex = true;
		}

		return needsIndex;
	}


	/**
	 * Reads the manifest for the index for the book
	 */
	public static SearchIndexDownloadTask.SearchIndexParams readManifest(File bookDir) {
		File lucenePath = ContentUtils.getLuceneDir(bookDir);
		File manifest = new File(ContentUtils.getLuceneDir(bookDir), "manifest.json");
		SearchIndexDownloadTask.SearchIndexParams checkedParams;
		StringBuilder builder;

		if (!lucenePath.exists() || !manifest.exists()) {
			return null;
		}

		try {
			BufferedReader reader = new BufferedReader(new FileReader(manifest));
			checkedParams = null;

			try {
				builder = new StringBuilder();
				String line;
				while((line = reader.readLine()) != null) {
					// readLine drops line breaks, so lines are joined as-is before parsing.
					builder.append(line);
				}

				checkedParams = (SearchIndexDownloadTask.SearchIndexParams) new Gson().fromJson(builder.toString(), SearchIndexDownloadTask.SearchIndexParams.class);
			}
			finally {
				// The reader is closed even when parsing throws.
				reader.close();
			}
		}
		catch (FileNotFoundException e) {
			LogUtils.logDebugWithThrowable(TAG, null, e);

			return null;
		}
		catch (IOException e) {
			LogUtils.logDebugWithThrowable(TAG, null, e);

			return null;
		}

		return checkedParams;
	}


	/**
	 * Parses a version string of the form `x.y`
	 *
	 * @return SearchIndexUtils instance or null if the version string could not be parsed
	 */
	private static SearchIndexUtils parseVersion(String version) {
		SearchIndexUtils checkedVersion;

		if (version == null) {
			return null;
		}

		// The split is at the first dot; "2.1.3" fails because "1.3" is not an integer.
		int dotIndex = version.indexOf(".");
		if (dotIndex == -1) {
			return null;
		}

		checkedVersion = new SearchIndexUtils();

		try {
			// A bad number such as "2." or "2.x" makes the whole parse return null.
			checkedVersion.number = Integer.valueOf(version.substring(dotIndex + 1));
			checkedVersion.prefix = version.substring(0, dotIndex);
		}
		catch (Exception e) {
			checkedVersion = null;
		}

		return checkedVersion;
	}


	private int number;
	private String prefix;
	private static final String TAG = "x0";
}
