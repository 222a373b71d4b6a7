/*
 * Both checks read the context's current configuration. Both return false when it reports any
 * other value, such as undefined.
 */
package display;

import android.content.Context;
import android.content.res.Configuration;

/** The screen's orientation. */
public final class OrientationUtils {
    private OrientationUtils() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
