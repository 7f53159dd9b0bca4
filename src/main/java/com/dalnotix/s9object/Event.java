package com.dalnotix.s9object;

import java.util.List;

/** A usage event, stored locally and posted in batches to POST /events. */
public class Event {
    /** Where the event happened. */
    public static class Context {
        public String siteId;
        public String userId;
        public String exhibitId;
        public String titleReadingSessionId;
        public String configVersion;
    }

    /** Body of POST /events. */
    public static class CreateParam {
        public List<Event> events;
    }

    public String s9id;
    public String action;
    public String datetime;
    public String clientSendDatetime;
    public Object eventInfo;
    public Context context;

    public Event(String action) {
        this.action = action;
    }
}
