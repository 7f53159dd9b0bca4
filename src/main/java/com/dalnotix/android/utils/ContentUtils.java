/*
 * Static helpers for book content: gating a menu item on language or search index, resolving a
 * book's locale, locating the "lucene" index directories and their manifest.json, and compiling a
 * highlight regex. updateMenuItem combines isEnglish, which uses getLocale, with hasManifest.
 */
package com.dalnotix.android.utils;

import android.graphics.PorterDuff;
import android.view.MenuItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import toc.ChapterData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class ContentUtils {
    private static final String TAG = "h1";

    public static void updateMenuItem(ContentBundle bundle, MenuItem item) {
        // Enabled only for a non-null bundle whose locale language is US English or whose
        // directory holds lucene/manifest.json.
        item.setEnabled(bundle != null && (isEnglish(bundle) || hasManifest(bundle.getDirectory())));
        // Builds an ARGB multiplier: enabled gives 0xFFFFFFFF, leaving the icon unchanged;
        // disabled gives 0x80FFFFFF, halving its alpha under MULTIPLY.
        int enableSetter = item.isEnabled() ? 0xFF : 0x80;
        enableSetter <<= 24;
        enableSetter |= 0xFFFFFF;  // leave color values the same
        item.getIcon().setColorFilter(enableSetter, PorterDuff.Mode.MULTIPLY);
    }

    public static Locale getLocale(ContentBundle bundle) {
        // Stays US when the bundle or its book data is null, or when loading throws
        // ContentException.
        Locale locale = Locale.US;
        ChapterData bookData;
        try {
            bookData = bundle != null ? bundle.getBookData() : null;
            if (bookData != null) {
                locale = bookData.getLocale();
            }
        } catch (ContentException e) {
            LogUtils.logErrorWithThrowable(TAG, "Error loading TOC", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return locale;
    }

    public static File getLuceneDir(File dir) {
        return new File(dir, "lucene");
    }

    public static File getBookLuceneDir(File bookDir, String bookId) {
        return getLuceneDir(new File(bookDir, bookId));
    }

    /**
     * Elements must be Strings or the casts throw; with both collections empty the pattern is
     * empty and matches everywhere.
     */
    public static Pattern buildSearchPattern(Collection queryTerms, Collection stems) {
        // quote each query term and match it as a whole word
        String patternStr = "";
        for (String queryTerm : (Collection<String>) queryTerms) {
            if (patternStr.length() > 0) {
                patternStr += "|";
            }
            patternStr += "(\\b)(" + Pattern.quote(queryTerm) + ")(\\b)";
        }

        // stems match anywhere, longest first
        ArrayList<String> dedup = new ArrayList<String>(stems);
        // Longest first so alternation tries longer stems first: with "run" and "runn", "runn" is
        // tried before "run".
        Collections.sort(dedup, new Comparator<String>() {
            public int compare(String a, String b) {
                return -Integer.valueOf(a.length()).compareTo(b.length());
            }
        });
        for (String stem : dedup) {
            if (patternStr.length() > 0) {
                patternStr += "|";
            }
            patternStr += Pattern.quote(stem);
        }
        return Pattern.compile(patternStr);
    }

    public static boolean isEnglish(ContentBundle bundle) {
        return Locale.US.getLanguage().equals(getLocale(bundle).getLanguage());
    }

    public static boolean hasManifest(File bookDir) {
        File bookLuceneDir = getLuceneDir(bookDir);
        File manifest = new File(bookLuceneDir, "manifest.json");
        return manifest.exists();
    }

    /**
     * Looks under bookDir/bookId/lucene, whereas hasManifest looks under bookDir/lucene.
     */
    public static boolean hasBookManifest(File bookDir, String bookId) {
        File bookLuceneDir = getBookLuceneDir(bookDir, bookId);
        return new File(bookLuceneDir, "manifest.json").exists();
    }
}
