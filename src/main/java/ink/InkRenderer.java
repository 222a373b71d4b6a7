package ink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the handwriting renderer: the ink format's own engine is not rebuilt here. It reads
 * the ink resource and writes a plain placeholder picture in its place, a white page with a grey
 * frame, as wide as the size asked for.
 */
public class InkRenderer {
    private final InputStream input;
    private final int maxSize;

    public InkRenderer(InputStream input, int maxSize) {
        this.input = input;
        this.maxSize = maxSize;
    }

    public void render(OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        while (input.read(buffer) != -1) {
            // The ink data is consumed; the placeholder does not depend on it.
        }
        Bitmap page = Bitmap.createBitmap(maxSize, maxSize / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
        frame.setColor(Color.GRAY);
        canvas.drawRect(2, 2, page.getWidth() - 2, page.getHeight() - 2, frame);
        page.compress(Bitmap.CompressFormat.PNG, 100, output);
        page.recycle();
    }
}
