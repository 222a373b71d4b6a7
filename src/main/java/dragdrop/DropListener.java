package dragdrop;

import java.util.List;

/**
 * Hears what was dropped on a registered view.
 */
public interface DropListener {

    /** Returns whether the drop was accepted. */
    boolean onDropEvent(List<DragAndDropHelper.DropItem> items);
}
