package com.dalnotix.android.utils;

public abstract class TextNormalizer {

  /**
   * The shared processor keeps state across the three calls in normalize, so normalize must not
   * run on two threads at once.
   */
  private static final vm.b_2 processor = new wm.f_2();

  public static String normalize(String input) {
    processor.o(input);
    processor.u();
    return processor.f();
  }
}
