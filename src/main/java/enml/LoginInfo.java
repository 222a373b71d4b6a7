package enml;

import com.evernote.Evernote;
import com.evernote.android.edam.AttachmentIcons;

import render.NoteRenderer;
import render.ResourceLookup;

/** The HTML of a note in the app: its resources from the lookup, pictures at the thumbnail size. */
public class LoginInfo extends OrderInfo {
    private final boolean editable;
    private final ThumbnailSize thumbnailSize;
    private final NoteRenderer renderer;

    public LoginInfo(boolean editable, ThumbnailSize thumbnailSize, ResourceLookup resources) {
        this.editable = editable;
        this.thumbnailSize = thumbnailSize;
        this.renderer = new NoteRenderer(resources, new AttachmentIcons(Evernote.getAppContext()));
    }

    @Override
    public NoteRenderer getRenderer() {
        return renderer;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public ThumbnailSize getThumbnailSize() {
        return thumbnailSize;
    }
}
