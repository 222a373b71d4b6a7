package overlay;

/**
 * The selection cursor: an overlay item with an id and flags.
 */
public class CursorOverlayItem extends OverlayItem {
    public final int id;
    public final int flags;

    public CursorOverlayItem(int id, int flags) {
        this.id = id;
        this.flags = flags;
    }
}
