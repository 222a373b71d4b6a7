package render;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * A note renderer that draws the note's to-dos itself, through render, and the other elements as
 * NoteRenderer does. index counts the to-dos drawn so far.
 */
public abstract class BaseTagRenderer extends NoteRenderer {
    protected int index;

    protected BaseTagRenderer(ResourceLookup resources, AttachmentIconProvider attachmentIcons) {
        super(resources, attachmentIcons);
    }

    /** Draws one to-do from its attributes. */
    public abstract void render(Writer out, Map<String, String> attributes) throws IOException;

    @Override
    public void startElement(Writer out, String name, Map<String, String> attrs) throws IOException {
        if ("en-todo".equals(name)) {
            render(out, attrs);
        } else {
            super.startElement(out, name, attrs);
        }
    }

    @Override
    public void endElement(Writer out, String name) throws IOException {
        if (!"en-todo".equals(name)) {
            super.endElement(out, name);
        }
    }
}
