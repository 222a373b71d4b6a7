package messaging;

/** How often server messages are fetched when the server names no rate: once a day. */
public final class RefreshConfig {

    private static final RefreshConfig INSTANCE = new RefreshConfig();

    private RefreshConfig() {
    }

    public static RefreshConfig getInstance() {
        return INSTANCE;
    }

    public int getDefaultRefreshRateMinutes() {
        return 24 * 60;
    }
}
