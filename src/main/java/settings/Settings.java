package settings;

/** The app's settings that every account shares; an account hands them on as its own. */
public final class Settings {
    private static final Settings INSTANCE = new Settings();

    private Settings() {
    }

    public static Settings getInstance() {
        return INSTANCE;
    }
}
