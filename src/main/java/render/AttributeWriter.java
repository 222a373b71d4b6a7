package render;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes HTML attributes, each as a space, its name and its escaped value in double quotes.
 */
public class AttributeWriter {
    private final Writer out;

    public AttributeWriter(Writer out) {
        this.out = out;
    }

    public void writeAttribute(String name, String value) throws IOException {
        out.write(' ');
        out.write(name);
        out.write("=\"");
        out.write(NoteRenderer.escape(value == null ? "" : value));
        out.write('"');
    }
}
