package com.dalnotix.android;

import android.text.TextUtils;

import java.text.Collator;
import java.util.regex.Pattern;

/**
 * Sort key that orders strings naturally: the text is split into runs of digits and non-digits,
 * differing runs are compared as integers when both are numbers and with the collator otherwise.
 */
public class NaturalSortKey implements Comparable {
    /**
     * Splits at every digit/non-digit boundary without consuming characters, e.g. "page12b" gives
     * "page", "12", "b".
     */
    private static final Pattern digitBoundaryPattern = Pattern.compile("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
    private final String text;
    private final int rank;
    /**
     * Only this key's collator is used; the other key's is ignored.
     */
    private Collator collator;

    public NaturalSortKey(final String string, final int rank, final Collator collator) {
        super();
        this.text = string;
        this.rank = rank;
        this.collator = collator;
    }

    /**
     * Natural comparison of numerical or alpha chunks.
     * NaturalSortKey uses the following steps:
     * 1. check for empty strings
     * 2. split both texts into digit and non-digit chunks
     * 3. for chunks that differ, use Integer comparison if both are numbers
     * 4. otherwise use the collator sort
     * 5. if no chunk decides, compare the text lengths
     *
     * @param other the other key
     * @return comparison of adjacency for the key
     */
    public int compareNatural(final NaturalSortKey other) {
        //  Check for empty null strings
        if (TextUtils.isEmpty(this.text) && TextUtils.isEmpty(other.text)) {
            return 0;
        } else if (TextUtils.isEmpty(this.text)) {
            // Null or empty text sorts before any non-empty text.
            return -1;
        } else if (TextUtils.isEmpty(other.text)) {
            return 1;
        } else {
            //  check and compare by chunks
            final String[] mText = digitBoundaryPattern.split(this.text);
            final String[] pText = digitBoundaryPattern.split(other.text);
            for (int index = 0; index < mText.length && index < pText.length; ++index) {
                if (mText[index].compareTo(pText[index]) != 0) {
                    try {
                        // "a2" vs "a10" gives 2 - 10 = -8. Runs like "07" and "7" differ as
                        // strings but are equal here, so the loop continues.
                        final int compare = Integer.parseInt(mText[index]) - Integer.parseInt(pText[index]);
                        if (compare != 0) {
                            return compare;
                        }
                    } catch (final NumberFormatException e) {
                        // Reached when either run is not a number or is too large for an int.
                        return this.collator.compare(mText[index], pText[index]);
                    }
                }
            }
            //  If no chunks decided the order, then compare the lengths of the texts
            return this.text.length() - other.text.length();
        }
    }

    /**
     * @return the rank given at construction
     */
    public int getRank() {
        // The rank plays no part in comparison.
        return this.rank;
    }

    @Override
    public int compareTo(final Object o) {
        return compareNatural((NaturalSortKey) o);
    }

    @Override
    public String toString() {
        return this.text;
    }
}
