package com.dalnotix.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates in the ISO 8601 form the backend reads and writes (UTC, with milliseconds). */
public class DateHelper {
    private DateHelper() {}

    public static String currentDateIsoString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
