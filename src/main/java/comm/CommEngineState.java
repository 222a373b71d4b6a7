package comm;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

/** What the in-app message engine remembers between launches, kept in its own preference file. */
public final class CommEngineState {

    private CommEngineState() {
    }

    /** Forgets every message shown or dismissed, so the engine starts afresh. */
    public static void wipe() {
        AppPreferences.getPreferences(Evernote.getAppContext(), "CommEngineState").edit().clear().apply();
    }
}
