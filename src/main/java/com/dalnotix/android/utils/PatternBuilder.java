package com.dalnotix.android.utils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Builds the pattern that marks a search result's terms in its text: each highlight term, an index
 * stem such as "rotat", with the rest of the word that starts with it ("Rotate"), leaving out the
 * terms that the query excludes. It ignores case by inline flags, which its text keeps for the reader.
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
                patternStr.append("\\b").append(Pattern.quote(term.toString())).append("\\p{L}*");
            }
        }
        // With no terms the pattern matches nothing.
        return Pattern.compile("(?iu)" + (patternStr.length() > 0 ? patternStr.toString() : "(?!)"));
    }
}
