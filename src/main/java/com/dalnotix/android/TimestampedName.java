/*
 * Pairs a name with a timestamp and a stored flag. toString writes it as "timestamp~name", and the
 * string constructor parses that form back, always setting stored to true.
 */
package com.dalnotix.android;

public class TimestampedName {

    private String name;
    private long timestamp;
    private boolean stored = false;

    public TimestampedName(final String name, final long timestamp, final boolean stored) {
        super();
        this.name = name;
        this.timestamp = timestamp;
        this.stored = stored;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getName() {
        return this.name;
    }

    public boolean isStored() {
        return this.stored;
    }

    @Override
    public String toString() {
        return String.valueOf(this.timestamp) + "~" + this.name;
    }

    public TimestampedName(final String string) {
        super();
        // Splits at the first "~", so the name may contain "~": "1500~a~b" gives timestamp 1500
        // and name "a~b". Input with no "~" makes substring throw.
        final int dateIndex = string.indexOf("~");
        this.name = string.substring(dateIndex + 1);
        this.timestamp = Long.valueOf(string.substring(0, dateIndex));
        this.stored = true;
    }
}
