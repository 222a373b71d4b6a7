package overlay;

/**
 * Told when an overlay drawn over the page changes and the page must be redrawn.
 */
public interface OverlayListener {
    void onOverlayChanged();
}
