package livestroke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.View;

/**
 * Maps the live-stroke overlay between view and display coordinates for the display's rotation.
 * Front-buffer rendering needs the device's low-latency display mode, which this build does not
 * use: layered rendering is reported unsupported and the front-buffer switch does nothing.
 */
public final class DisplayRotationHelper {
    private DisplayRotationHelper() {
    }

    public static boolean isRotationEnabled(Context context) {
        return false;
    }

    public static boolean isLayerRenderingSupported(Context context) {
        return false;
    }

    public static void setFrontBufferRendering(Surface surface, boolean enabled) {
    }

    /** The display rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(View view) {
        return view.getDisplay() == null ? 0 : view.getDisplay().getRotation() * 90;
    }

    public static void applyRotation(View view, int degrees) {
        view.setRotation(-degrees);
    }

    /** The rect of a view of width by height, in the coordinates of a surface turned by degrees. */
    public static Rect rotateRect(Rect r, int degrees, int width, int height) {
        switch (degrees) {
            case 90:
                return new Rect(r.top, width - r.right, r.bottom, width - r.left);
            case 180:
                return new Rect(width - r.right, height - r.bottom, width - r.left, height - r.top);
            case 270:
                return new Rect(height - r.bottom, r.left, height - r.top, r.right);
            default:
                return new Rect(r);
        }
    }

    public static void rotateCanvas(Canvas canvas, int degrees, int width, int height) {
        if (canvas == null || degrees == 0) {
            return;
        }
        canvas.rotate(degrees);
        if (degrees == 90) {
            canvas.translate(0, -height);
        } else if (degrees == 180) {
            canvas.translate(-width, -height);
        } else if (degrees == 270) {
            canvas.translate(-width, 0);
        }
    }
}
