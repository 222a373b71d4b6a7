package app.text;

import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;

import engine.EngineFlags;

import java.util.regex.Pattern;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, logging, SQL
 * steps, pattern checks, the library's audio extensions, value names).
 */
public final class TextJoinHelper {

    /** Audio file extensions of the material library, by value (1 to n). */
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "amr", "m4a", "aac"};

    /** Names of the skittle slide states, by value: 1 in, 2 out, 3 up, 4 down. */
    private static final String[] SLIDE_STATES = {"IN", "OUT", "UP", "DOWN"};

    private TextJoinHelper() {
    }

    public static String slideStateName(int slideState) {
        return SLIDE_STATES[EngineFlags.ordinal(slideState)];
    }

    /** All audio extension values. */
    public static int[] audioExtensionValues() {
        return EngineFlags.getLayerTypes(AUDIO_EXTENSIONS.length);
    }

    public static String audioExtension(int value) {
        return AUDIO_EXTENSIONS[EngineFlags.ordinal(value)];
    }

    public static String concatLong(String a, long b) {
        return new StringBuilder().append(a).append(b).toString();
    }

    public static String concatTwo(String a, Object b) {
        return new StringBuilder().append(a).append(b).toString();
    }

    public static String concatThree(Object a, Object b, Object c) {
        return new StringBuilder().append(a).append(b).append(c).toString();
    }

    public static String concatFive(Object a, Object b, Object c, Object d, Object e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e).toString();
    }

    public static void logErrorWithInt(String a, int b, AppLogger logger, Throwable t) {
        logger.logError(new StringBuilder().append(a).append(b).toString(), t);
    }

    /** Appends the last part and runs the statement. */
    public static void appendAndExecSql(StringBuilder sb, Object a, SQLiteDatabase database) {
        sb.append(a);
        database.execSQL(sb.toString());
    }

    public static void appendAndLogInfo(StringBuilder sb, Object a, AppLogger logger, Throwable t) {
        logger.logInfo(sb.append(a).toString(), t);
    }

    /** Whether the whole text matches the pattern. */
    public static boolean matchesPattern(String regex, CharSequence text) {
        return Pattern.matches(regex, text);
    }
}
