/*
 * Turns byte counts into short localized size strings, alone or as a pair through a string
 * resource.
 */
package com.dalnotix.android.utils;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.format.Formatter;

import java.util.Locale;

public abstract class FileSizeFormatter {

  public static String formatSize(Context context, long sizeInBytes) {

    if (sizeInBytes < 0) {

      // BidiFormatter wraps the text so it keeps its direction inside right-to-left text.
      BidiFormatter bidiFormatter = BidiFormatter.getInstance();
      return bidiFormatter.unicodeWrap("-1"); // negative sizes are shown as -1
    }

    return Formatter.formatShortFileSize(context, sizeInBytes);
  }

  public static String formatSizeRange(
      Context context, int format, long sizeInBytes, long totalSizeInBytes) {

    // A zero or negative total shows only the single size; otherwise the resource gets the
    // formatted size, then the formatted total.
    if (totalSizeInBytes <= 0) {
      return formatSize(context, sizeInBytes);
    } else {
      return String.format(
          Locale.getDefault(),
          context.getResources().getString(format),
          formatSize(context, sizeInBytes),
          formatSize(context, totalSizeInBytes));
    }
  }
}
