/*
 * Joins values into strings and logs them at debug level. The two builder methods return a
 * StringBuilder that holds their three or five arguments in order and can take more appends. The
 * two log methods join their values and pass the text, with the throwable, to logDebug.
 * appendAndLogDebug appends to the caller's builder, which keeps the added text.
 */
package androidx.appcompat.view;

import app.log.AppLogger;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, logging).
 */
public final class a_2 {

    private a_2() {
    }

    public static StringBuilder newBuilderOfThree(String a, Object b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder k(Object a, Object b, Object c, Object d, Object e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static void logDebugWithValue(String a, Object b, AppLogger logger, Throwable t) {
        logger.logDebug(new StringBuilder().append(a).append(b).toString(), t);
    }

    public static void appendAndLogDebug(StringBuilder sb, Object a, AppLogger logger, Throwable t) {
        logger.logDebug(sb.append(a).toString(), t);
    }
}
