package enml;

import java.io.IOException;
import java.io.Writer;

/**
 * The HTML of a note opened for editing in the page: a line to tap for new text above and below
 * the note's content.
 */
public class Participant extends AlipayCheckListener {
    private final String insertAbove;
    private final String insertBelow;

    public Participant(String insertAbove, String insertBelow) {
        this.insertAbove = insertAbove;
        this.insertBelow = insertBelow;
    }

    @Override
    protected void writeBodyStart(Writer out) throws IOException {
        out.write("<div class=\"en-insert\" data-where=\"above\">" + escape(insertAbove) + "</div>");
    }

    @Override
    protected void writeBodyEnd(Writer out) throws IOException {
        out.write("<div class=\"en-insert\" data-where=\"below\">" + escape(insertBelow) + "</div>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
