package com.dalnotix.android.utils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds the pattern that the reader highlights for a library search result, from the tokens the
 * search server matched.
 */
public final class HighlightingUtils {

    private HighlightingUtils() {
    }

    /**
     * Matches any of the word and CJK tokens, case-insensitively. Each token's regex characters
     * are escaped one by one, so the pattern text also reads the same in the reader's JavaScript.
     */
    public static Pattern buildHighlightPattern(List<String> tokens, List<String> cjkTokens) {
        StringBuilder pattern = new StringBuilder();
        appendTokens(pattern, tokens);
        appendTokens(pattern, cjkTokens);
        return Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static void appendTokens(StringBuilder pattern, List<String> tokens) {
        for (String token : tokens) {
            if (token == null || token.isEmpty()) continue;
            if (pattern.length() > 0) pattern.append('|');
            for (char c : token.toCharArray()) {
                if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) pattern.append('\\');
                pattern.append(c);
            }
        }
    }
}
