/*
 * Keeps a bounded, in-memory trail of app activity. Each public log method formats one line about
 * a lifecycle call, message event or error and passes it to appendEntry. appendEntry stamps the
 * line with the day and time, echoes it to the debug log when verbose logging is on, and adds it
 * to a shared static list. dump returns the whole trail as text, newest entry first. dump and
 * appendEntry are the only code that touches the list, and both hold the class lock, so lines from
 * different threads are added one at a time.
 */
package app.breadcrumb;

import app.log.AppLogger;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.DateFormatUtils;
import com.evernote.util.Global;

import java.util.LinkedList;
import java.util.ListIterator;

public class ActionLog {
    protected static final AppLogger log = AppLogger.forClass(ActionLog.class);
    /**
     * This is the size a trim cuts back to; the list may grow up to 20 entries past it before any
     * trim happens.
     */
    private static final int MAX_ENTRIES = 200;
    /**
     * Oldest entries sit at the head and newest at the tail.
     */
    private static LinkedList<String> entries = new LinkedList<>();

    public static synchronized String dump() {
        final StringBuilder builder = new StringBuilder();
        // The iterator starts past the last element and walks backward, so the most recent entry
        // is printed first; an empty list yields an empty string.
        ListIterator<String> listIterator = entries.listIterator(entries.size());
        while (listIterator.hasPrevious()) {
            builder.append(listIterator.previous());
            builder.append("\n");
        }

        return builder.toString();
    }

    public static void logCameraBind() {
        appendEntry("Camera - onBind");
    }

    public static void logCameraUnbind() {
        appendEntry("Camera - onUnbind");
    }

    public static void logCommPost(@NonNull String key, boolean shown) {
        appendEntry("CommEngine - post" + " - " + key + " - "
                + "shown = " + shown);
    }

    public static void logCommPre(@NonNull String key) {
        appendEntry("CommEngine - pre - " + key);
    }

    public static void logError(@NonNull String message) {
        appendEntry("!!! - " + message);
    }

    public static void logEvent(@NonNull String label) {
        appendEntry("Event - " + label);
    }

    public static void logFinish(@NonNull String context) {
        appendEntry(context + " - finish");
    }

    public static void logCardShown(@NonNull String key) {
        appendEntry("MsgManager - card shown - " + key);
    }

    public static void logDialogShown(@NonNull String key) {
        appendEntry("MsgManager - dialog show - " + key);
    }

    public static void logNotificationShown(@NonNull String key) {
        appendEntry("MsgManager - notification show - " + key);
    }

    public static void logOemEngine(String message) {
        appendEntry("OEMEngine - " + message);
    }

    public static void logAttach(@NonNull String context) {
        appendEntry(context + " - onAttach");
    }

    /**
     * Only whether the saved-state bundle was null is recorded; none of its contents are logged.
     */
    public static void logCreate(@NonNull String context, Bundle intent) {
        appendEntry(context + " - onCreate - null bundle = " + (null == intent));
    }

    public static void logDestroy(@NonNull String context) {
        appendEntry(context + " - onDestroy");
    }

    public static void logDetach(@NonNull String context) {
        appendEntry(context + " - onDetach");
    }

    public static void logNewIntent(@NonNull String context) {
        appendEntry(context + " - onNewIntent");
    }

    public static void logPause(@NonNull String context) {
        appendEntry(context + " - onPause");
    }

    public static void logResume(@NonNull String context) {
        appendEntry(context + " - onResume");
    }

    public static void logSavedState(@NonNull String context) {
        appendEntry(context + " - onSavedInstanceState");
    }

    public static void logStart(@NonNull String context) {
        appendEntry(context + " - onStart");
    }

    public static void logStop(@NonNull String context) {
        appendEntry(context + " - onStop");
    }

    /**
     * Summarizes an outgoing intent as its component, action and data. Any piece that is missing
     * or empty gets an explicit "empty" marker instead, so every line has the same shape; a null
     * intent gets a single marker.
     */
    public static void logStartActivity(@NonNull String context, @Nullable Intent intent) {
        final StringBuilder builder = new StringBuilder(context + " - startActivity");
        if (intent != null) {
            if (intent.getComponent() != null &&
                    !TextUtils.isEmpty(intent.getComponent().toString())) {
                builder.append(" - component = ");
                builder.append(intent.getComponent());
            } else {
                builder.append(" - empty component");
            }

            if (!TextUtils.isEmpty(intent.getAction())) {
                builder.append(" - action = ");
                builder.append(intent.getAction());
            } else {
                builder.append(" - empty action");
            }

            if (!TextUtils.isEmpty(intent.getDataString())) {
                builder.append(" - data = ");
                builder.append(intent.getDataString());
            } else {
                builder.append(" - empty data");
            }
        } else {
            builder.append(" - null intent");
        }

        appendEntry(builder.toString());
    }

    private static synchronized void appendEntry(@NonNull String value) {
        // The timestamp marks when the entry was added, not when dump is later called.
        value = value + " @ " + DateFormatUtils.getDayAndTime();

        if (Global.features().isVerboseLogging()) {
            log.logDebug(value, null);
        }

        //noinspection ConstantConditions
        entries.add(value);
        // Trims in batches rather than on every add. Nothing is removed until the list exceeds 220
        // entries; then the oldest are dropped from the head until 200 remain. For example, the
        // add that makes 221 entries computes 21 to remove and leaves exactly 200.
        if (entries.size() > (MAX_ENTRIES + 20)) {
            final LinkedList<String> list = entries;
            if (list != null) {
                int itemsToRemove = list.size() - MAX_ENTRIES;
                if (itemsToRemove > 0) {
                    ListIterator<String> it = list.listIterator();
                    // The hasNext check stops the loop at the end of the list, even though
                    // itemsToRemove never exceeds the list size here.
                    for (int i = 0; i < itemsToRemove && it.hasNext(); i++) {
                        it.next();
                        it.remove();
                    }
                }
            }
        }
    }

}
