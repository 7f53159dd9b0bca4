package com.dalnotix.s9object;

/** A note or highlight on an exhibit, kept offline and synced with /notations. */
public class Notation {
    public String s9id;
    public String clientId;
    public String bundleHistoryId;
    public String exhibitId;
    public boolean active = true;
    public boolean needsPush;
    public long lastModified;
    public boolean isNote;
    public String data;
    public String producerId;
    public String rootNotationId;
    public int bundleRevision;
    /** The highlighted text, and the note written on it (null for a plain highlight). */
    public String text;
    public String contents;
    /** Creation time in seconds. */
    public double displayDate;
    /** Where the highlight starts and ends in the exhibit's HTML: node id and character index. */
    public String startNodeId;
    public int startIndex;
    public String endNodeId;
    public int endIndex;

    /** A note carries contents; a highlight has none. */
    public boolean isNote() {
        return contents != null && !contents.isEmpty();
    }

    /** Body of POST /notations. */
    public static class CreateParams {
        public String clientId;
        public String bundleHistoryId;
        public String exhibitId;
        public boolean isNote;
        public String data;
        public int bundleRevision;
        public String text;
        public String contents;
        public double displayDate;
        public String startNodeId;
        public int startIndex;
        public String endNodeId;
        public int endIndex;

        public CreateParams(Notation notation) {
            clientId = notation.clientId;
            bundleHistoryId = notation.bundleHistoryId;
            exhibitId = notation.exhibitId;
            isNote = notation.isNote();
            data = notation.data;
            bundleRevision = notation.bundleRevision;
            text = notation.text;
            contents = notation.contents;
            displayDate = notation.displayDate;
            startNodeId = notation.startNodeId;
            startIndex = notation.startIndex;
            endNodeId = notation.endNodeId;
            endIndex = notation.endIndex;
        }
    }

    /** Body of PUT /notations/{id}. */
    public static class UpdateParams {
        public boolean active;
        public boolean isNote;
        public String data;
        public String text;
        public String contents;
        public String startNodeId;
        public int startIndex;
        public String endNodeId;
        public int endIndex;

        public UpdateParams(Notation notation) {
            active = notation.active;
            isNote = notation.isNote();
            data = notation.data;
            text = notation.text;
            contents = notation.contents;
            startNodeId = notation.startNodeId;
            startIndex = notation.startIndex;
            endNodeId = notation.endNodeId;
            endIndex = notation.endIndex;
        }
    }
}
