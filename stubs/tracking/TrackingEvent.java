// Plain stand-in for the push SDK's tracking event (tracking): what the app hands to the SDK's tracker.
package tracking;

public final class TrackingEvent {
    private final String category;
    private final String action;
    private final String label;
    private final long value;

    public TrackingEvent(String category, String action, String label, long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return category + "/" + action + "/" + label + "/" + value;
    }
}
