package t9;

import android.graphics.Bitmap;

/**
 * Hears how a long-image render goes.
 */
public interface c {

    /** The render is about to draw. */
    void a();

    /** The render failed. */
    void b(int errorCode, String message);

    /** The rendered image. */
    void c(Bitmap bitmap);
}
