package pdtoast;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

/**
 * Keeps the one-time notices ("toasts") that the app shows after it was updated: an update
 * marks them due again.
 */
public final class PdToastManager {

    private static final PdToastManager INSTANCE = new PdToastManager();

    private PdToastManager() {
    }

    public static PdToastManager getInstance() {
        return INSTANCE;
    }

    public void onAppUpgraded() {
        AppPreferences.getPreferences(Evernote.getAppContext(), "PdToastManager").edit().clear().apply();
    }
}
