/*
 * Hashes a prefixed ISBN string into a deterministic integer id.
 */
package com.dalnotix.android.utils;

public abstract class UpdateCheckIds {

    public static int updateCheckId(String isbn) {
        return ("ContentUpdateCheckService-" + isbn).hashCode();
    }

}
