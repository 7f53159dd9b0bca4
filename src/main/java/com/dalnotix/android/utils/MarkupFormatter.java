package com.dalnotix.android.utils;

import java.util.regex.Pattern;

/** Formats strings that may contain markup tags.
 *
 * Arguments replace format specifiers. Text tied to a null or empty argument is removed,
 * and when the string contains tags, empty tag pairs are removed as well.
 */
public abstract class MarkupFormatter {

    /* Private */

    private static final char INSERTION_MARKER = '\3';

    /**
     * Both markers are control characters recognised anywhere in the text. The same character in
     * the format string or in an argument is read as a marker.
     */
    private static final char DELETION_MARKER = '\b';

    /**
     * Matches an opening tag directly followed by a closing tag, with nothing between them. Tag
     * names are not compared, and one pass does not catch a pair that only becomes empty once an
     * inner pair is removed: "<i><b></b></i>" gives "<i></i>".
     */
    private static final Pattern emptyTagPattern = Pattern.compile("<\\w+?></\\w+?>");

    /** Discards markers and the text marked for deletion from contents.
     * When stripTags is set, characters inside tags are always kept.
     */
    private static void stripMarkedRanges(StringBuilder contents, boolean stripTags)
    {
        int contentsCount = contents.length();
        if (0 == contentsCount)
        {
            return;
        }

        // There is one flag per original index: 1 keeps the character and 0 drops it.
        byte[] preservedChars = new byte[contentsCount];

        int lastMarkerPos = -1;
        int lastInsertionMarkerPos = 0;
        int index = 0;
        while (index < contentsCount)
        {
            char currentChar = contents.charAt(index);

            if (INSERTION_MARKER == currentChar)
            {
                lastInsertionMarkerPos = index;
                lastMarkerPos = index;
                preservedChars[index] = 0;
                ++index;
                continue;
            }
            else if (DELETION_MARKER == currentChar)
            {
                // Example: "%s by %s" with ("Title", "") becomes "\3Title\3 by \b". Deletion runs
                // from the second insertion marker (index 6) through the deletion marker (index
                // 11), which leaves "Title".
                int tempIndex = lastInsertionMarkerPos;
                while (tempIndex < contentsCount)
                {
                    char nextChar = contents.charAt(tempIndex);

                    // Delete from the last insertion marker through this deletion marker.
                    // Without an earlier insertion marker, deletion starts at the beginning
                    // of the string and runs on to the next insertion marker.

                    if ((lastInsertionMarkerPos != 0 && tempIndex > index) || (nextChar == INSERTION_MARKER && tempIndex > index))
                    {
                        break;
                    }

                    preservedChars[tempIndex] = 0;
                    ++tempIndex;
                }

                lastMarkerPos = index;
                // Scanning resumes after the deleted range. Without an earlier insertion marker,
                // that range can run past this deletion marker, and the skipped characters are
                // never scanned again.
                index = tempIndex;
                continue;
            }

            preservedChars[index] = 1;
            ++index;
        }

        // If the last marker was a deletion marker, drop everything after it.
        if (lastMarkerPos > -1 && contents.charAt(lastMarkerPos) == DELETION_MARKER)
        {
            for (int i = lastMarkerPos + 1; i < contentsCount; ++i)
                preservedChars[i] = 0;
        }

        // Example: format("<b>%s</b> text", "") marks every character for deletion. This scan
        // keeps "<b>" and "</b>" again, and removeEmptyTags then returns "".
        if (stripTags)
        {
            // Using node count because we make the assumption that extra bits
            // are going to be otherwise well-formed xml / html.
            int nodeCount = 0;
            for (int i=0; i< contentsCount; ++i)
            {
                char currentChar = contents.charAt(i);

                if (currentChar == '/')
                {
                    if (i > 0 && contents.charAt(i - 1) != '<')
                    {
                        // A '/' not preceded by '<' resets the node count.
                        nodeCount = 0;
                    }
                    else
                    {
                        // A '/' following '<' is consumed as part of the node.
                        ++nodeCount;
                    }
                }
                else if (currentChar == '<' || nodeCount > 0)
                {
                    // If we're already tracking a node, we keep going or
                    // We're starting a new node and should track the opening of it.
                    ++nodeCount;
                }

                if (currentChar == '>')
                {
                    // End of tag; apply node count
                    for (int j = 0; j < nodeCount; j++)
                    {
                        // nodeCount counts the characters from '<' through this '>', so the loop
                        // keeps exactly the tag again, even where it was marked for deletion.
                        preservedChars[i - j] = 1;
                    }
                    nodeCount = 0;
                }
            }
        }

        // preservedChars is indexed by original positions. Subtracting backshiftCount gives the
        // builder's current index, since the builder shrinks by every range already removed.
        int backshiftCount = 0;
        int i = 0;
        while (i < contentsCount)
        {
            if (0 == preservedChars[i])
            {
                int rangeEndIndex = i;
                // Each run of dropped characters is removed with a single delete call.
                while (rangeEndIndex < contentsCount && 1 != preservedChars[rangeEndIndex])
                {
                    ++rangeEndIndex;
                }
                int removalCount = rangeEndIndex - i;
                contents.delete(i - backshiftCount, i - backshiftCount + removalCount);
                backshiftCount += removalCount;
                i = rangeEndIndex;
                continue;
            }
            ++i;
        }
    }

    private static String removeEmptyTags(StringBuilder contents)
    {
        return emptyTagPattern.matcher(contents).replaceAll("");
    }

    /* Public */

    /** Formats by replacing each format specifier ('%' and the character after it) with an argument
     * @param formatString
     *      The string to retrieve the format specifiers from
     * @param args
     *      The corresponding arguments to substitute with format specifiers. Note
     *      that the arguments should be ordered in the order that the format chars appear.
     *
     * "%%" yields a literal '%'. A non-empty argument is inserted between insertion markers;
     * a null or empty argument becomes a deletion marker, which removes the text back to the
     * preceding inserted argument (or, without one, the text from the start of the string up to
     * the next inserted argument).
     *
     * If the string contains '<', characters inside tags are kept and empty tag pairs are removed.
     */
    public static String format(String formatString, String... args)
    {
        int contentsCount = formatString.length();
        // An empty format string returns before args is read.
        if (0 == contentsCount)
        {
            return "";
        }

        StringBuilder contents = new StringBuilder(formatString);

        boolean shouldStripTags = false;
        int formatArgIndex = 0;
        int i = 0;
        while (i < contentsCount) {
            char currentChar = contents.charAt(i);
            if (currentChar == '<') {
                shouldStripTags = true;
            }
            if (currentChar == '%' && i + 1 < contentsCount)
            {
                // "%%" is a literal percent sign.
                char nextChar = contents.charAt(i + 1);
                if (nextChar == '%')
                {
                    // contentsCount stays equal to the builder length. Then ++i steps past the
                    // remaining '%' so it is not read as a specifier.
                    --contentsCount;
                    contents.deleteCharAt(i);
                    ++i;
                    continue;
                }

                String replacementString;
                // Specifiers are used in order, and every '%' other than "%%" or a final '%' takes one argument
                // whatever letter follows it. args needs at least as many entries as there are
                // specifiers.
                if (null != args[formatArgIndex] && args[formatArgIndex].length() > 0)
                {
                    // replace with marked arg text.
                    replacementString = String.format("%c%s%c", INSERTION_MARKER, args[formatArgIndex], INSERTION_MARKER);
                }
                else
                {
                    replacementString = String.valueOf(DELETION_MARKER);
                }
                // A specifier always spans two characters. For example, "%s" with "Bob" becomes
                // five characters: marker, "Bob", marker.
                int deletedCount = 2;
                contents.replace(i, i + deletedCount, replacementString);
                ++formatArgIndex;

                // handle size change of content
                int redundantCharsCount = replacementString.length();
                contentsCount -= deletedCount;
                contentsCount += redundantCharsCount;
                // Jumping past the inserted text means a '%' or '<' inside an argument is never
                // substituted and never turns on tag handling.
                i += redundantCharsCount;
                continue;
            }
            ++i;
        }

        stripMarkedRanges(contents, shouldStripTags);
        if (shouldStripTags) {
            String newFormattedString = removeEmptyTags(contents);
            return newFormattedString;
        } else {
            return contents.toString();
        }
    }
}
