package com.evernote.util;

import android.database.Cursor;

import com.evernote.ui.helper.BootstrapManager;
import com.obnevio.lightnote.util.LightNoteTrackParam;

import engine.EngineFlags;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared helpers that the shrinker moved out of the app's classes (the edition flag, cursor
 * reads, string building, tracking fields, value names).
 */
public final class EditionHelper {

    /** Names of the deep-link actions, by value (1 to n). */
    private static final String[] LINK_ACTIONS = {"FINISH_ACTIVITY", "LOGOUT", "START_PURCHASE", "NONE"};

    private EditionHelper() {
    }

    /** Values of the notebook description status: 1 valid, 2 too long, 3 empty. */
    public static int[] descriptionStatuses() {
        return EngineFlags.getLayerTypes(3);
    }

    public static int getIntColumn(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public static String concatFour(String a, Object b, String c, Object d) {
        return new StringBuilder().append(a).append(b).append(c).append(d).toString();
    }

    public static StringBuilder newBuilderOfThree(Object a, Object b, Object c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    /** Fills a tracking event; receiverName names the builder in the null check. */
    public static void setTrackingFields(LightNoteTrackParam.Builder builder, String receiverName, String category, String action, String label, String type) {
        Intrinsics.checkNotNullParameter(builder, receiverName);
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        builder.setType(type);
    }

    /** Whether the app runs as the China edition (the selected bootstrap profile). */
    public static boolean isChinaEdition() {
        return BootstrapManager.getInstance().isChinaProfile();
    }

    /** The name of a deep-link action value. */
    public static String linkActionName(int action) {
        return LINK_ACTIONS[EngineFlags.ordinal(action)];
    }
}
