package com.dalnotix.s9object;

/** The search index of a bundle revision (GET /searchindex); status is "failure" when none. */
public class SearchIndexInfo {
    public String status;
    public int revision;
    public String indexVersion;
    public String url;
}
