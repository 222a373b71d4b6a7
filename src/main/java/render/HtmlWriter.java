package render;

import android.text.TextUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes one HTML element: its start tag, its attributes (values escaped), and its end.
 */
public class HtmlWriter {
    private final Writer out;

    public HtmlWriter(Writer out) {
        this.out = out;
    }

    public void startTag(String name) throws IOException {
        out.write("<" + name);
    }

    public void attribute(String name, String value) throws IOException {
        out.write(" " + name + "=\"" + TextUtils.htmlEncode(value) + "\"");
    }

    public void endTag(String name) throws IOException {
        out.write("></" + name + ">");
    }
}
