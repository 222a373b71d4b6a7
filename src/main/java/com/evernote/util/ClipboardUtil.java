/*
 * Looks up the system clipboard service from a given context, cast to ClipboardManager.
 */
package com.evernote.util;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * The system clipboard.
 */
public class ClipboardUtil {
    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
