package com.evernote.util;

import java.util.concurrent.TimeUnit;

/** Lengths of time as the app counts them. */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** The milliseconds in the given number of days. */
    public static long toMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }
}
