package com.dalnotix.android.utils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Builds the pattern that marks a search result's terms in its text: each highlight term as a whole
 * word, case-insensitively, leaving out the terms that the query excludes.
 */
public class PatternBuilder {

    public static Pattern buildSearchPattern(Collection highlightTerms, Collection excludedTerms) {
        StringBuilder patternStr = new StringBuilder();
        if (highlightTerms != null) {
            for (Object term : highlightTerms) {
                if (excludedTerms != null && excludedTerms.contains(term)) {
                    continue;
                }
                if (patternStr.length() > 0) {
                    patternStr.append('|');
                }
                patternStr.append("\\b").append(Pattern.quote(term.toString())).append("\\b");
            }
        }
        // With no terms the pattern matches nothing.
        return Pattern.compile(patternStr.length() > 0 ? patternStr.toString() : "(?!)",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
