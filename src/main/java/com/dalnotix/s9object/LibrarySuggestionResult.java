package com.dalnotix.s9object;

import zc.c_2;

public class LibrarySuggestionResult {
    @c_2("suggestion")
    public String suggestion;

    @c_2("type")
    public String type;

    @c_2("bundleHistoryId")
    public String bundleHistoryId;

    @c_2("rawSuggestion")
    public String rawSuggestion;

    /**
     * Sets only type. suggestion, bundleHistoryId and rawSuggestion stay null, and no constructor
     * sets rawSuggestion.
     */
    public LibrarySuggestionResult (String type){
        this.type = type;
    }

    public LibrarySuggestionResult(String type, String bundleHistoryId, String suggestion){
        this.type = type;
        this.bundleHistoryId = bundleHistoryId;
        this.suggestion = suggestion;
    }
}
