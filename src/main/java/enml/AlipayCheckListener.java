package enml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import render.NoteRenderer;

/**
 * Streams a note's ENML into HTML through the renderer of the options. With editable options a
 * to-do becomes a check box that carries its position among the note's to-dos.
 */
public class AlipayCheckListener {
    public HtmlFilter filter;

    public void write(OrderInfo options, Writer out, Reader enml) throws IOException, XmlPullParserException {
        NoteRenderer renderer = options.getRenderer();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        // Android's parser reads the DOCTYPE, and then takes no entity definitions of the caller's.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        parser.setInput(enml);
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        int todo = 0;
        int skipDepth = 0;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName().toLowerCase();
                if (skipDepth > 0 || filter != null && !filter.accept(name)) {
                    skipDepth++;
                    continue;
                }
                Map<String, String> attrs = new LinkedHashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if ("en-note".equals(name)) {
                    renderer.startElement(out, name, attrs);
                    writeBodyStart(out);
                } else if ("en-todo".equals(name) && options.isEditable()) {
                    out.write("<input type=\"checkbox\" data-index=\"" + todo++ + "\""
                            + ("true".equalsIgnoreCase(attrs.get("checked")) ? " checked" : "") + "/>");
                } else {
                    renderer.startElement(out, name, attrs);
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName().toLowerCase();
                if (skipDepth > 0) {
                    skipDepth--;
                    continue;
                }
                if ("en-note".equals(name)) {
                    writeBodyEnd(out);
                }
                if (!"en-todo".equals(name) || !options.isEditable()) {
                    renderer.endElement(out, name);
                }
            } else if (event == XmlPullParser.TEXT && skipDepth == 0) {
                writeText(out, renderer, parser.getText());
            }
        }
        out.flush();
    }

    /** The note's HTML, its elements drawn by the renderer, to-dos as the renderer draws them. */
    public String toHtml(String enml, final ThumbnailSize thumbnailSize, final NoteRenderer renderer) throws IOException {
        StringWriter out = new StringWriter();
        try {
            write(readOnly(renderer, thumbnailSize), out, new StringReader(enml));
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return out.toString();
    }

    /** Options that render through the renderer and leave to-dos as the renderer draws them. */
    protected static OrderInfo readOnly(final NoteRenderer renderer, final ThumbnailSize thumbnailSize) {
        return new OrderInfo() {
            @Override
            public NoteRenderer getRenderer() {
                return renderer;
            }

            @Override
            public boolean isEditable() {
                return false;
            }

            @Override
            public ThumbnailSize getThumbnailSize() {
                return thumbnailSize;
            }
        };
    }

    /** Writes a run of the note's text. */
    protected void writeText(Writer out, NoteRenderer renderer, String text) throws IOException {
        renderer.text(out, text);
    }

    /** Written just inside the note's element, before its content. */
    protected void writeBodyStart(Writer out) throws IOException {
    }

    /** Written just inside the note's element, after its content. */
    protected void writeBodyEnd(Writer out) throws IOException {
    }
}
