package leaks;

/**
 * Stand-in for the leak detector that the LEAK_CANARY_ENABLED test option installs: no leak
 * detector runs on this host.
 */
public final class LeakWatcher {
    public static final LeakWatcher INSTANCE = new LeakWatcher();

    private LeakWatcher() {
    }
}
