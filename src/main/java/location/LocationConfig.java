package location;

/** How the app uses the device's location for new notes. */
public final class LocationConfig {
    /** The oldest last-known fix, in milliseconds, that a new note takes as its place. */
    public static final long MAX_LOCATION_AGE = 10 * 60 * 1000L;

    private LocationConfig() {
    }
}
