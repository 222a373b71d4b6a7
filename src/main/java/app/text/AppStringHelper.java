package app.text;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.Evernote;
import com.evernote.client.AccountManager;
import com.evernote.util.Global;

import engine.EngineFlags;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared helpers that the shrinker moved out of the app's classes (strings, SQL steps, stored
 * times, the sign-in check, the library's document extensions, value names).
 */
public final class AppStringHelper {

    /** Document file extensions of the material library, by value: 1 word, 4 slides, 7 sheets, 9 pdf. */
    private static final String[] DOCUMENT_EXTENSIONS = {"doc", "docx", "rtf", "ppt", "pptx", "pps", "xls", "xlsx", "pdf"};

    private AppStringHelper() {
    }

    /** Values of the button state. */
    public static int[] buttonStates() {
        return EngineFlags.getLayerTypes(3);
    }

    public static String getAppString(int resId) {
        return Evernote.getAppContext().getString(resId);
    }

    /** Drops begin characters at the front and adds endDelta (zero or less) to the end. */
    public static String cutEnds(String s, int endDelta, int begin) {
        return s.substring(begin, s.length() + endDelta);
    }

    /** Appends a part and runs the statement; returns a new builder that starts with a and b. */
    public static StringBuilder appendExecSqlAndStartNext(StringBuilder sb, Object part, SQLiteDatabase database, Object a, Object b) {
        sb.append(part);
        database.execSQL(sb.toString());
        return new StringBuilder().append(a).append(b);
    }

    public static void putLongPref(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Appends two parts and runs the statement. */
    public static void appendTwoAndExecSql(StringBuilder sb, Object a, Object b, SQLiteDatabase database) {
        sb.append(a).append(b);
        database.execSQL(sb.toString());
    }

    /** Whether an account is signed in; the name is that of the null check. */
    public static boolean isLoggedIn(String accountManagerName) {
        AccountManager accountManager = Global.accountManager();
        Intrinsics.checkNotNullExpressionValue(accountManager, accountManagerName);
        return accountManager.isLoggedIn();
    }

    public static String documentExtension(int value) {
        return DOCUMENT_EXTENSIONS[EngineFlags.ordinal(value)];
    }

    /** The content conflict policy as text, for the log. */
    public static String conflictPolicyText(int policy) {
        return String.valueOf(policy);
    }
}
