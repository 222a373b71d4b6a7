package android.support.v4.media;

import app.log.AppLogger;

import engine.EngineFlags;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, logging).
 */
public final class a_2 {

    private a_2() {
    }

    /** Values of the password check result. */
    public static int[] passwordCheckResults() {
        return EngineFlags.getLayerTypes(5);
    }

    public static String l(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static void appendThrowableAndLogError(Throwable e, StringBuilder sb, AppLogger logger, Throwable t) {
        logger.logError(sb.append(e).toString(), t);
    }

    public static void logDebugWithValue(String a, Object b, String c, AppLogger logger, Throwable t) {
        logger.logDebug(new StringBuilder().append(a).append(b).append(c).toString(), t);
    }
}
