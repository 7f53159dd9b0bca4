/*
 * Holds one library search hit as read by Gson: book, chapter and exhibit titles and designations,
 * bundle and exhibit ids, and tokens to highlight. It declares no constructor, so only the
 * implicit no-arg one exists, and any key missing from the input leaves its field null.
 */
package com.dalnotix.s9object;

import com.google.gson.annotations.SerializedName;

/**
 * Each SerializedName string repeats its field's name exactly, including case. Renaming a field leaves the
 * old string in place unless the annotation is changed too.
 */
public class LibrarySearchResult {
    @SerializedName("bookTitle")
    public String bookTitle;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("contents")
    public String contents;

    @SerializedName("bundleHistoryId")
    public String bundleHistoryId;

    /**
     * Both token arrays are null, not empty, when their key is absent.
     */
    @SerializedName("highlightingTokens")
    public String[] highlightingTokens;

    @SerializedName("highlightingCJKTokens")
    public String[] highlightingCJKTokens;

    @SerializedName("author")
    public String author;

    @SerializedName("chapterId")
    public String chapterId;
    @SerializedName("chapterTitle")
    public String chapterTitle;
    @SerializedName("chapterEnumeration")
    public String chapterEnumeration;
    @SerializedName("chapterDesignation")
    public String chapterDesignation;
    @SerializedName("exhibitTitle")
    public String exhibitTitle;
    @SerializedName("exhibitEnumeration")
    public String exhibitEnumeration;
    @SerializedName("exhibitDesignation")
    public String exhibitDesignation;
    @SerializedName("exhibitId")
    public String exhibitId;

}
