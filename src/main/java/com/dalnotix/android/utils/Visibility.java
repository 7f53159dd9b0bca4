package com.dalnotix.android.utils;

/**
 * Two-state visibility enum that privately caches its Kotlin entries list.
 */
public enum Visibility {
  GONE,
  VISIBLE,
  ;

  private static final kotlin.enums.EnumEntries<Visibility> lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
