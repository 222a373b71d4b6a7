package dragdrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a view take content dragged from another window (multi-window drag and drop).
 */
public final class DragAndDropHelper {

    /** One dropped item: the drag's MIME type, and the item's URI or text. */
    public static final class DropItem {
        public final String mimeType;
        public final Uri uri;
        public final CharSequence text;

        DropItem(String mimeType, Uri uri, CharSequence text) {
            this.mimeType = mimeType;
            this.uri = uri;
            this.text = text;
        }

        @Override
        public String toString() {
            return "DropItem{" + mimeType + ", " + uri + ", " + text + "}";
        }
    }

    private DragAndDropHelper() {
    }

    /** The view takes drags that carry one of the MIME types and hands the drop to the listener. */
    public static void registerDropTarget(View view, DropListener listener, String[] mimeTypes) {
        view.setOnDragListener((v, event) -> {
            ClipDescription description = event.getClipDescription();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return description != null && accepts(description, mimeTypes);
                case DragEvent.ACTION_DROP:
                    ClipData clip = event.getClipData();
                    if (clip == null || description == null) {
                        return false;
                    }
                    String type = description.getMimeTypeCount() > 0 ? description.getMimeType(0) : null;
                    List<DropItem> items = new ArrayList<>();
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        ClipData.Item item = clip.getItemAt(i);
                        items.add(new DropItem(type, item.getUri(), item.getText()));
                    }
                    return listener.onDropEvent(items);
                default:
                    return true;
            }
        });
    }

    /** A URI list target also takes dragged files, whatever their type; other targets need the type. */
    private static boolean accepts(ClipDescription description, String[] mimeTypes) {
        for (String mimeType : mimeTypes) {
            if (description.hasMimeType(mimeType) || (ClipDescription.MIMETYPE_TEXT_URILIST.equals(mimeType)
                    && !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                return true;
            }
        }
        return false;
    }
}
