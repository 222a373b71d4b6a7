package app.text;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.log.AppLogger;

import com.evernote.client.SyncService;

import engine.EngineFlags;

import java.util.List;

/**
 * Shared helpers that the shrinker moved out of the app's classes (logging, SQL steps,
 * sync requests, the library's video extensions).
 */
public final class InfoLogHelper {

    /** Video file extensions of the material library, by value (1 to n). */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "mov", "mkv", "3gp"};

    private InfoLogHelper() {
    }

    /** All video extension values. */
    public static int[] videoExtensionValues() {
        return EngineFlags.getLayerTypes(VIDEO_EXTENSIONS.length);
    }

    public static String videoExtension(int value) {
        return VIDEO_EXTENSIONS[EngineFlags.ordinal(value)];
    }

    public static Intent newIntent(String action) {
        return new Intent(action);
    }

    /** The item fromEnd places before the end of the list (1 is the last). */
    public static Object itemFromEnd(List<?> items, int fromEnd) {
        return items.get(items.size() - fromEnd);
    }

    /** Requests a sync whose reason is the given text and the caller's class name. */
    public static void requestSyncFrom(Class<?> caller, Object reason, Context context, SyncService.SyncOptions options) {
        SyncService.requestSync(context, options, new StringBuilder().append(reason).append(caller.getName()).toString());
    }

    public static void logcatDebugWithInt(String a, int b, String tag) {
        Log.d(tag, a + b);
    }

    public static void logInfoWithValue(String a, Object b, AppLogger logger, Throwable t) {
        logger.logInfo(new StringBuilder().append(a).append(b).toString(), t);
    }

    /** Appends three parts and runs the statement. */
    public static void appendThreeAndExecSql(StringBuilder sb, Object a, Object b, Object c, SQLiteDatabase database) {
        sb.append(a).append(b).append(c);
        database.execSQL(sb.toString());
    }

    public static void logWarnWithValue(String a, Object b, AppLogger logger, Throwable t) {
        logger.logWarn(new StringBuilder().append(a).append(b).toString(), t);
    }
}
