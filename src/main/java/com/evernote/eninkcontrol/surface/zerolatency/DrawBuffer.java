package com.evernote.eninkcontrol.surface.zerolatency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * An offscreen layer of the live-stroke overlay: a bitmap with its canvas, copied to the screen by area.
 */
public class DrawBuffer {
    public Canvas canvas;
    private Bitmap bitmap;

    public void resize(int width, int height) {
        if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /** Clears the area, or the whole layer when it is null. */
    public void clear(Rect area) {
        canvas.save();
        if (area != null) {
            canvas.clipRect(area);
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        canvas.restore();
    }

    public void drawTo(Canvas target, Rect area) {
        target.drawBitmap(bitmap, area, area, null);
    }
}
