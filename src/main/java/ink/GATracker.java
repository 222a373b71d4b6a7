package ink;

/**
 * Receives the ink control's usage events (category, action, label, value) when the host sets one.
 */
public interface GATracker {
    void trackEvent(String category, String action, String label, long value);
}
