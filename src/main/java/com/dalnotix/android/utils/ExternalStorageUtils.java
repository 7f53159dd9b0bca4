/*
 * Picks external cache and files directories for the app, preferring storage the platform reports
 * as removable, and probes directories for write and read access. Both finders first scan the
 * app's own external directories and keep the first removable entry. When none is removable, they
 * fall back to a mount path parsed from the system vold.fstab file, add the app's Android/data
 * package path, and append a cache or files suffix. The write and read probes are synchronized on
 * the class, so only one of them runs at a time.
 */
package com.dalnotix.android.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public abstract class ExternalStorageUtils {
    /**
     * Tag for warnings logged when reading or closing the fstab file fails.
     */
    private static final String LOG_TAG = "a0";

    /**
     * Attempts to locate the best available external cache directory, preferring removable storage.
     */
    public static File findExternalCacheDir(final Context context) {
        File cacheDir = null;
        // Entries can be null when a storage volume is unavailable, which is why each one is
        // null-checked before the removable test.
        File[] dirs = context.getExternalCacheDirs();
        for (File file : dirs) {
            boolean available = false;
            // isExternalStorageRemovable(File) throws IllegalArgumentException for a path that is
            // not on a known storage device; that case counts as not removable.
            try {
                available = file != null && Environment.isExternalStorageRemovable(file);
            }
            catch (IllegalArgumentException exc) {
                available = false;
            }
            if (available) {
                cacheDir = file;
                // The first removable entry wins, so array order decides between several removable
                // volumes.
                break;
            }
        }
        if (cacheDir == null) {
            // Example: a parsed mount path /mnt/sdcard yields
            // /mnt/sdcard/Android/data/<package>/cache; if no path is found the result stays null.
            File removableStorage = findRemovableStorageDir(context);
            if (removableStorage != null)
                cacheDir = new File(removableStorage, "cache");
        }
        return cacheDir;
    }

    /**
     * Attempts to locate the best available external files directory, preferring removable storage.
     */
    public static File findExternalFilesDir(final Context context) {
        File cacheDir = null;
        // A null type asks for the root files directory on each volume rather than a typed
        // subdirectory.
        File[] dirs = context.getExternalFilesDirs(null);
        for (File file : dirs) {
            boolean available = false;
            try {
                available = file != null && Environment.isExternalStorageRemovable(file);
            }
            catch (IllegalArgumentException exc) {
                available = false;
            }
            if (available) {
                cacheDir = file;
                break;
            }
        }
        if (cacheDir == null) {
            // Same fallback as the cache finder, but with a files suffix.
            File removableStorage = findRemovableStorageDir(context);
            if (removableStorage != null)
                cacheDir = new File(removableStorage, "files");
        }
        return cacheDir;
    }

    /**
     * Attempts to find a removable storage directory.
     */
    private static File findRemovableStorageDir(final Context context) {
        File cacheDir = null;
        FileReader reader = null;
        try {
            // The FileReader constructor throws FileNotFoundException when the file is absent;
            // that is logged and null is returned. Read errors are handled inside the parser.
            reader = new FileReader(new File("/system/etc/vold.fstab"));
            String mountPath = parseVoldMountPath(reader);
            if (mountPath != null) {
                StringBuilder path = new StringBuilder(mountPath);
                path.append("/Android/data/").append(context.getPackageName());
                cacheDir = new File(path.toString());
            }
        }
        catch (FileNotFoundException exc) {
            Log.w(LOG_TAG, null, exc);
        }
        finally {
            // Closed in finally so the reader is released on both the found and not-found paths.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException exc) {
                    Log.w(LOG_TAG, null, exc);
                }
            }
        }
        return cacheDir;
    }

    /*
     * Reads vold.fstab lines and returns the mount path of secondary (removable) storage,
     * or null if none is found or reading fails.
     */
    static String parseVoldMountPath(final Reader reader) {
        // Holds the chosen candidate across lines; the name only gates the first pick, and the
        // path is the result.
        String lastSecondaryMountName = null;
        String lastSecondaryMountPath = null;
        try {
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                // Only dev_mount lines are examined, and lines with fewer than four
                // whitespace-split tokens are skipped; tokens[1] is the label and tokens[2] the
                // mount path.
                if (!line.startsWith("dev_mount"))
                    continue;
                String[] tokens = line.split("\\s");
                if (tokens.length <= 3)
                    continue;
                // Lowercased so that labels such as SDCARD or ExtSd still match.
                String mountPointName = tokens[1].toLowerCase();
                boolean isSingleMountPointSecondaryStorage = mountPointName.contains("sd") ||
                        mountPointName.contains("card");
                boolean isMultiMountPointSecondaryStorage = mountPointName.contains("ext");
                if (!isSingleMountPointSecondaryStorage && !isMultiMountPointSecondaryStorage)
                    continue;
                // Keeps the part before any colon. Example: dev_mount sdcard /mnt/sdcard auto …
                // gives label sdcard and path /mnt/sdcard.
                String[] devtokens = tokens[2].split(":");
                // The first label containing sd or card is taken at once without further checks.
                if (isSingleMountPointSecondaryStorage && lastSecondaryMountName == null) {
                    lastSecondaryMountName = mountPointName;
                    lastSecondaryMountPath = devtokens[0];
                    continue;
                }
                // Later lines replace the pick only when the label or path matches both the
                // sd/card group and the ext group. Example: label extsd contains both sd and ext,
                // so it overrides an earlier sdcard line.
                isSingleMountPointSecondaryStorage = isSingleMountPointSecondaryStorage ||
                        devtokens[0].contains("sd") || devtokens[0].contains("card");
                isMultiMountPointSecondaryStorage = isMultiMountPointSecondaryStorage ||
                        devtokens[0].contains("ext");
                if (isSingleMountPointSecondaryStorage && isMultiMountPointSecondaryStorage) {
                    lastSecondaryMountName = mountPointName;
                    lastSecondaryMountPath = devtokens[0];
                }
            }
        }
        catch (IOException exc) {
            // A read error discards any candidate found so far.
            Log.w(LOG_TAG, null, exc);
            return null;
        }
        // Null when no dev_mount line qualified.
        return lastSecondaryMountPath;
    }

    /**
     * Attempts to determine if the directory represented by {@code dir} is usable as storage.
     */
    public synchronized static boolean isWritableDirectory(final File dir) {
        if (dir == null)
            return false;
        // test if the directory is writable
        File test = new File(dir, ".dalnotix_write_test");
        // Creates the directory and any missing parents; if creation fails, the directory counts
        // as not writable.
        if (!dir.exists() && !dir.mkdirs())
            return false;
        // An existing probe file that cannot be written means the directory is reported unusable
        // without trying to open it.
        if (test.exists() && !test.canWrite())
            return false;
        FileOutputStream fos = null;
        try {
            // Creates or truncates the probe file and writes one byte; the file is left in the
            // directory afterwards.
            fos = new FileOutputStream(test);
            fos.write(0);
            fos.close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Attempts to determine if the directory represented by {@code dir} directly contains any
     * readable file.
     *
     * @param dir the directory to search
     * @return {@code true} if any readable content is found
     */
    public synchronized static boolean hasReadableContent(final File dir) {
        if (dir == null)
            return false;
        else if (!dir.exists())
            return false;
        // list() returns null when the path is not a directory or cannot be read.
        final String[] entries = dir.list();
        if (entries == null)
            return false;
        // Stops at the first entry that opens and reads. An empty file still counts, because
        // read() returns -1 instead of throwing. Subdirectories fail to open as streams and are
        // skipped.
        for (String entry : entries) {
            File file = new File(dir, entry);
            if (!file.canRead())
                continue;
            try {
                FileInputStream fis = new FileInputStream(file);
                fis.read();
                fis.close();
                return true;
            }
            catch (IOException exc) {
                /* no-op */
            }
        }
        // Also reached for an empty directory.
        return false;
    }
}
