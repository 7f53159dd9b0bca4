package store;

/** A store entry's requested field (GET /storeentries/bh-{id}?field=...). */
public class StoreEntry {
    public String marketingName;
    public boolean allowFeedback;
}
