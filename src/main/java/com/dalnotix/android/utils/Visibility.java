package com.dalnotix.android.utils;

public enum Visibility {
  GONE,
  VISIBLE,
  ;

  /**
   * Built from values() once, when the enum loads.
   */
  private static final eg.a_2 lookup = eg.b_2.a(values());
}
