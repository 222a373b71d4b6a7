package app.text;

import app.log.AppLogger;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, logging).
 */
public final class IntTextHelper {

    private IntTextHelper() {
    }

    public static String concatInt(String a, int b) {
        return a + b;
    }

    public static void appendIntAndLogDebug(StringBuilder sb, int a, AppLogger logger, Throwable t) {
        logger.logDebug(sb.append(a).toString(), t);
    }
}
