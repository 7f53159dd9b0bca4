/*
 * A process-wide static map of string keys to values; registering an existing key replaces its
 * value.
 */
package com.dalnotix.android;

import java.util.HashMap;
import java.util.Map;

public abstract class  ValueRegistry {

    private static final Map<String, String> values = new HashMap<String, String>();

    public static void register(String key, String value) {
        ValueRegistry.values.put(key, value);
    }
}
