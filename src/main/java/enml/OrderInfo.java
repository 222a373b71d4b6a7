package enml;

import render.NoteRenderer;

/** How a note's ENML is turned into HTML: the renderer of its elements and whether to-dos can be ticked. */
public abstract class OrderInfo {
    public abstract NoteRenderer getRenderer();

    public abstract boolean isEditable();

    public abstract ThumbnailSize getThumbnailSize();
}
