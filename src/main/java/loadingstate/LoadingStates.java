package loadingstate;

/**
 * Names of the editor's content loading states (1 to 7), as they travel in handler messages.
 */
public final class LoadingStates {
    private static final String[] NAMES = {
            "UNKNOWN", "NOT_STARTED", "LOADING", "SHOW_PROGRESS", "SHOW_SLOW_DIALOG", "WAIT_FOR_WEBVIEW", "ERROR", "LOADED"
    };

    private LoadingStates() {
    }

    public static String nameOf(int state) {
        return state >= 0 && state < NAMES.length ? NAMES[state] : NAMES[0];
    }

    public static int fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
