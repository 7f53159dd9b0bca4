package com.dalnotix.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Helpers for building API requests. */
public class ApiUtils {
    private ApiUtils() {}

    /** The names of the public instance fields of the class (the fields to ask the server for), less the excluded ones. */
    public static List<String> getFieldNamesFromClass(Class<?> type, Collection<String> excluded) {
        List<String> names = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            if (excluded == null || !excluded.contains(field.getName())) names.add(field.getName());
        }
        return names;
    }
}
