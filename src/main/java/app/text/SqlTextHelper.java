package app.text;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.client.AccountManager;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.Global;

import engine.EngineFlags;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, SQL steps,
 * text colours, the library's image extensions, the account's auth token).
 */
public final class SqlTextHelper {

    /** Image file extensions of the material library, by value (1 to n). */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "gif", "webp", "jpeg", "png", "bmp"};

    private SqlTextHelper() {
    }

    /** All image extension values. */
    public static int[] imageExtensionValues() {
        return EngineFlags.getLayerTypes(IMAGE_EXTENSIONS.length);
    }

    /** The image extension of a value; 2 and 3 are the ones that Glide shows. */
    public static String imageExtension(int value) {
        return IMAGE_EXTENSIONS[EngineFlags.ordinal(value)];
    }

    /** Drops begin characters at the front and endTrim at the end. */
    public static String trimEnds(String s, int begin, int endTrim) {
        return s.substring(begin, s.length() - endTrim);
    }

    /** The auth token of the current account; the names are those of the null checks. */
    public static String getAuthToken(String accountManagerName, String infoName) {
        AccountManager accountManager = Global.accountManager();
        Intrinsics.checkNotNullExpressionValue(accountManager, accountManagerName);
        AppAccountInfo info = accountManager.getAccount().getInfo();
        Intrinsics.checkNotNullExpressionValue(info, infoName);
        return info.getAuthToken();
    }

    /** Appends two parts and runs the statement; returns a new builder that starts with next. */
    public static StringBuilder appendExecSqlAndStartNext(StringBuilder sb, Object a, Object b, SQLiteDatabase database, String next) {
        sb.append(a).append(b);
        database.execSQL(sb.toString());
        return new StringBuilder().append(next);
    }

    public static void setTextColorRes(Context context, int colorId, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorId));
    }

    public static void appendFour(StringBuilder sb, Object a, Object b, Object c, Object d) {
        sb.append(a).append(b).append(c).append(d);
    }
}
