/*
 * Holds a title as returned by GET /titles, with its chapters and the id and revision of its
 * newest bundle.
 */
package com.dalnotix.s9object;

import java.util.List;

/** A published title (GET /titles): its latest bundle and revision. */
public class Title {
    /**
     * Chapter entries of the title listing, separate from Bundle.Chapter.
     */
    public static class Chapter {
        public String s9id;
        public String chapterId;
        public String title;
    }

    public String s9id;
    public String title;
    public String shortName;
    public String trackName;
    public String language;
    public int latestRevision;
    public String latestBundleId;
    public String[] collectionIds;
    public Chapter[] chapters;
    public double purchaseDate;
    public int chapterCount;
    public int totalChapters;
}
