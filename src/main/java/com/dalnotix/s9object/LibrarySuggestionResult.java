/*
 * Holds one search suggestion under Gson field names; its two constructors let code build entries
 * directly and leave unset fields null.
 */
package com.dalnotix.s9object;

import com.google.gson.annotations.SerializedName;

public class LibrarySuggestionResult {
    @SerializedName("suggestion")
    public String suggestion;

    @SerializedName("type")
    public String type;

    @SerializedName("bundleHistoryId")
    public String bundleHistoryId;

    @SerializedName("rawSuggestion")
    public String rawSuggestion;

    /**
     * Sets only type; suggestion, bundleHistoryId and rawSuggestion stay null, and neither
     * constructor sets rawSuggestion.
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
