package pendingintent;

import android.app.PendingIntent;
import android.os.Build;

/** Adds the mutability flag that Android 6 and 12 ask of every pending intent. */
public final class PendingIntentFlags {

    private PendingIntentFlags() {
    }

    public static int of(int flags, boolean mutable) {
        if (mutable) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_MUTABLE : flags;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
