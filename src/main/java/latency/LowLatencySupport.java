package latency;

import android.content.Context;

/**
 * Front-buffered low-latency stroke drawing: needs the device's low-latency display mode, which
 * this build does not use, so live strokes are drawn by the page renderer.
 */
public final class LowLatencySupport {
    private LowLatencySupport() {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public static boolean isActive() {
        return false;
    }
}
