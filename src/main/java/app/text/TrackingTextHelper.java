package app.text;

import app.log.AppLogger;

import com.obnevio.lightnote.util.LightNoteTrackParam;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, logging,
 * tracking fields).
 */
public final class TrackingTextHelper {

    private TrackingTextHelper() {
    }

    public static StringBuilder newBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /** Sets a tracking event's category and action; receiverName names the builder in the null check. */
    public static void setCategoryAndAction(LightNoteTrackParam.Builder builder, String receiverName, String category, String action) {
        Intrinsics.checkNotNullParameter(builder, receiverName);
        builder.setCategory(category);
        builder.setAction(action);
    }

    public static void logDebugWithInt(String a, int b, AppLogger logger, Throwable t) {
        logger.logDebug(new StringBuilder().append(a).append(b).toString(), t);
    }

    public static void appendFour(StringBuilder sb, Object a, Object b, int c, Object d) {
        sb.append(a).append(b).append(c).append(d);
    }
}
