package com.dalnotix.s9object;

/** A downloadable bundle of a title's content, with its parts (units of chapters). */
public class Bundle {
    /** The bundle's table of contents: its units, each with its chapters. */
    public static class Parts {
        public Unit[] units;
    }

    public static class Chapter {
        public String s9id;
        public String chapterId;
        /** The bundle part that holds the chapter's content (GET /bundleparts/{id}). */
        public String bundlePartId;
        public String designation;
        public String enumeration;
        public String title;
    }

    public static class Unit {
        public String s9id;
        public String designation;
        public String enumeration;
        public String title;
        public Chapter[] chapters;
    }

    public String s9id;
    public String bundleHistoryId;
    public String title;
    public int revision;
    public String thumbnailId;
    public boolean updateEnabled;
    public int trackBuildNumber;
    public String author;
    public String commit;
    public Double publicationDate;
    public String publisher;
    public Parts parts;
}
