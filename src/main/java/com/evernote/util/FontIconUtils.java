/*
 * Draws one glyph of an icon font into a bitmap sized to fit it, in a colour taken from the theme.
 * A single Paint holds the typeface, size and colour, and its measurements size the bitmap before
 * the glyph is drawn.
 */
package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evernote.android.font.FontFamily;

import theme.ThemeUtils;

/** Icons that are glyphs of an icon font, drawn into bitmaps in a colour of the theme. */
public final class FontIconUtils {
    private FontIconUtils() {
    }

    public static Bitmap createBitmap(Context context, String glyph, FontFamily font, float size, int colorAttr) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font.getTypeface(context));
        paint.setTextSize(size);
        paint.setColor(ThemeUtils.getThemeColor(context, colorAttr));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The floor of 1 keeps an empty glyph, which measures 0 wide, from reaching createBitmap,
        // which rejects a zero width or height.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(glyph)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Placing the baseline at -ascent puts the glyph's top at the bitmap's top; for example,
        // ascent -18 and descent 5 give height 23 and baseline 18.
        new Canvas(bitmap).drawText(glyph, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
