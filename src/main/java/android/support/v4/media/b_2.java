package android.support.v4.media;

import app.log.AppLogger;

import com.obnevio.lightnote.util.LightNoteTrackParam;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, logging,
 * tracking fields).
 */
public final class b_2 {

    private b_2() {
    }

    public static StringBuilder m(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /** Sets a tracking event's category and action; receiverName names the builder in the null check. */
    public static void n(LightNoteTrackParam.Builder builder, String receiverName, String category, String action) {
        Intrinsics.checkNotNullParameter(builder, receiverName);
        builder.setCategory(category);
        builder.setAction(action);
    }

    public static void o(String a, int b, AppLogger logger, Throwable t) {
        logger.logDebug(new StringBuilder().append(a).append(b).toString(), t);
    }

    public static void p(StringBuilder sb, Object a, Object b, int c, Object d) {
        sb.append(a).append(b).append(c).append(d);
    }
}
