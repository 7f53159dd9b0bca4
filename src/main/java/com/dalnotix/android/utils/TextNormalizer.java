package com.dalnotix.android.utils;

/**
 * Reduces a word to its English Snowball stem using one stemmer shared by all calls.
 */
public abstract class TextNormalizer {

  private static final org.tartarus.snowball.SnowballProgram processor = new org.tartarus.snowball.ext.EnglishStemmer();

  public static String normalize(String input) {
    processor.setCurrent(input);
    processor.stem();
    return processor.getCurrent();
  }
}
