package t9;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Renders a view's content, for example a note's web view, into one long bitmap on the main
 * thread, after a delay that lets the content settle.
 */
public class a_2 {

    /** Error code of a render that could not make or fill the bitmap. */
    public static final int ERROR_RENDER = 1;

    private final View view;
    private final int height;
    private final int width;
    private final c callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable render = this::render;
    private boolean cancelled;
    private boolean pending;

    private a_2(View view, int height, int width, c callback) {
        this.view = view;
        this.height = height;
        this.width = width;
        this.callback = callback;
    }

    /** Renders once the delay has passed. */
    public void u(long delayMs) {
        cancelled = false;
        pending = true;
        handler.postDelayed(render, delayMs);
    }

    /** Cancels a render that has not run yet. */
    public void o() {
        cancelled = true;
        pending = false;
        handler.removeCallbacks(render);
    }

    /** Whether a render is waiting for its delay to pass. */
    public boolean q() {
        return pending;
    }

    private void render() {
        pending = false;
        if (cancelled) {
            return;
        }
        callback.a();
        int w = width > 0 ? width : view.getWidth();
        int h = height > 0 ? height : view.getHeight();
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.c(bitmap);
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            callback.b(ERROR_RENDER, e.toString());
        }
    }

    /** Builds a render of a view at the given height and width. */
    public static final class a_3 {
        private final View view;
        private final int height;
        private final int width;
        private c callback;

        public a_3(Context context, View view, int height, int width) {
            this.view = view;
            this.height = height;
            this.width = width;
        }

        public a_3 g(c callback) {
            this.callback = callback;
            return this;
        }

        public a_2 a() {
            return new a_2(view, height, width, callback);
        }
    }
}
