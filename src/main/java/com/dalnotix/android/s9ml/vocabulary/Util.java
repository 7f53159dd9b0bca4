package com.dalnotix.android.s9ml.vocabulary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Helpers for building the S9ML vocabularies. */
public class Util {

    /** Joins attribute-name arrays in order. */
    public static String[] concatAll(String[] first, String[]... rest) {
        List<String> all = new ArrayList<>(Arrays.asList(first));
        for (String[] array : rest) {
            all.addAll(Arrays.asList(array));
        }
        return all.toArray(new String[0]);
    }
}
