package com.dalnotix.s9object;

import java.util.List;

/** A downloadable bundle of a title's content, with its parts (chapters). */
public class Bundle {
    public static class Chapter {
        public String s9id;
        public String chapterId;
        public String designation;
        public String enumeration;
        public String title;
        public List<Unit> units;
    }

    public static class Unit {
        public String s9id;
        public String designation;
        public String enumeration;
        public String title;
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
    public List<BundlePart> parts;
    public List<Chapter> chapters;
}
