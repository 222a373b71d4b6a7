/*
 * Tints a shortcut icon mask with a requested colour and caches the result in one shared map,
 * keyed by type and colour. getIcon uses the note mask for NOTE and the notebook mask for any
 * other type, and draws it onto a new bitmap of the same size. shouldPrepareIcons reads the same
 * map. Both methods lock on the class, so only one thread uses the map at a time.
 */
package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.evernote.android.room.types.ShortcutType;
import com.obnevio.lightnote.R;

import java.util.HashMap;
import java.util.Map;

/** Shortcut type icons in a colour, made once per type and colour. */
public final class ShortcutIconUtils {
    private static final Map<String, Bitmap> icons = new HashMap<>();

    private ShortcutIconUtils() {
    }

    /** True until an icon has been made. */
    public static synchronized boolean shouldPrepareIcons() {
        return icons.isEmpty();
    }

    public static synchronized Bitmap getIcon(Context context, ShortcutType type, int color) {
        String key = type + "#" + color;
        Bitmap icon = icons.get(key);
        if (icon == null) {
            Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                    type == ShortcutType.NOTE ? R.drawable.ic_shortcut_note : R.drawable.ic_shortcut_notebook);
            icon = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // SRC_IN keeps the mask's alpha and replaces its colour, so only the icon's shape
            // takes the tint.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            new Canvas(icon).drawBitmap(mask, 0, 0, paint);
            icons.put(key, icon);
        }
        return icon;
    }
}
