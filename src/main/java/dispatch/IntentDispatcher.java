package dispatch;

import android.content.Intent;

/**
 * Hands results that come back to a sharing screen (from a share target's own screen) to whoever
 * waits for them; the latest is kept until taken.
 */
public final class IntentDispatcher {
    private static final IntentDispatcher INSTANCE = new IntentDispatcher();

    private Intent latest;

    private IntentDispatcher() {
    }

    public static IntentDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void onNewIntent(Intent intent) {
        latest = intent;
    }
}
