package pulltorefresh;

/**
 * Pull to refresh on a list screen.
 */
public final class PullToRefreshHelper {
    private PullToRefreshHelper() {
    }

    /** A screen with pull to refresh: it tells how far down the spinner travels. */
    public interface Host {
        int getPullToRefreshOffset();
    }
}
