/*
 * Lazily created singleton that performs one-time setup: while the stored check flag is false,
 * ensureSetup sets it and initializes error reporting if that has not happened yet.
 */
package app.gate;

import com.evernote.AppPrefs;
import com.evernote.util.ErrorReporter;

public final class StartupChecker {

    private static final class SingletonHolder {
        private static final StartupChecker INSTANCE = new StartupChecker();
    }

    private StartupChecker() {

    }

    public static StartupChecker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void ensureSetup() {
        final AppPrefs.BooleanPref check = AppPrefs.startupCheckDone;
        if (!check.value()) {
            // The flag is stored before initialization, so if initialize throws, the attempt is
            // not repeated on later calls.
            check.set(Boolean.TRUE);
            if (!ErrorReporter.isInitialized()) {
                ErrorReporter.initialize();
            }
        }
    }

}
