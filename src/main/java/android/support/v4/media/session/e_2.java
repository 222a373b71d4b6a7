package android.support.v4.media.session;

import app.log.AppLogger;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, logging).
 */
public final class e_2 {

    private e_2() {
    }

    public static String i(String a, int b) {
        return a + b;
    }

    public static void m(StringBuilder sb, int a, AppLogger logger, Throwable t) {
        logger.logDebug(sb.append(a).toString(), t);
    }
}
