package com.dalnotix.s9object;

import java.util.Map;

/** A library collection (GET /collections). */
public class CollectionResult {
    public String s9id;
    public Map<String, String> localizedNames;
    public int rank;
    public String color;
}
