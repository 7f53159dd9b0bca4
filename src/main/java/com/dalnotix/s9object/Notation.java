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
    public String startNodeId;
    public int startIndex;
    public String endNodeId;
    public int endIndex;
    public String text;
    public String contents;
    public double displayDate;

    public boolean isNote() {
        return isNote;
    }

    /** Body of POST /notations. */
    public static class CreateParams {
        public String clientId;
        public String bundleHistoryId;
        public String exhibitId;
        public boolean isNote;
        public String data;

        public CreateParams(Notation notation) {
            clientId = notation.clientId;
            bundleHistoryId = notation.bundleHistoryId;
            exhibitId = notation.exhibitId;
            isNote = notation.isNote;
            data = notation.data;
        }
    }

    /** Body of PUT /notations/{id}. */
    public static class UpdateParams {
        public boolean active;
        public boolean isNote;
        public String data;

        public UpdateParams(Notation notation) {
            active = notation.active;
            isNote = notation.isNote;
            data = notation.data;
        }
    }
}
