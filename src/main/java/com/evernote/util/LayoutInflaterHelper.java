/*
 * Returns a context's LayoutInflater by delegating straight to LayoutInflater.from, with nothing
 * added.
 */
package com.evernote.util;

import android.content.Context;
import android.view.LayoutInflater;

/** The layout inflater of a context. */
public final class LayoutInflaterHelper {
    private LayoutInflaterHelper() {
    }

    public static LayoutInflater from(Context context) {
        return LayoutInflater.from(context);
    }
}
