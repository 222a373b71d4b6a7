/*
 * setHighlights compiles the non-empty terms into one case-insensitive pattern kept in the
 * highlights field. convert then decodes the file as UTF-8 and passes it to the inherited write.
 * The overriding writeText splits each text run at that pattern's matches. Call setHighlights
 * before convert for any marks to appear; with no pattern, writeText passes text through whole.
 */
package enml;

import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import render.NoteRenderer;

/** Renders a note's ENML file to HTML, with the searched terms marked in its text. */
public class EnmlConverter extends AlipayCheckListener {
    private Pattern highlights;

    /** The terms are marked wherever the note's text holds them, in any case. */
    public void setHighlights(File enml, List<String> terms) {
        StringBuilder regex = new StringBuilder();
        for (String term : terms) {
            if (term != null && !term.isEmpty()) {
                // Quoting makes regex characters match literally, and the terms are joined with |:
                // "a.b" and "c" give \Qa.b\E|\Qc\E.
                regex.append(regex.length() > 0 ? "|" : "").append(Pattern.quote(term));
            }
        }
        highlights = regex.length() == 0 ? null
                : Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    public void convert(File enml, NoteRenderer renderer, Writer out) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(enml), StandardCharsets.UTF_8)) {
            write(readOnly(renderer, null), out, in);
        } catch (XmlPullParserException e) {
            // The parser's exception is wrapped so callers handle only IOException; the reader is
            // closed in either case.
            throw new IOException(e);
        }
    }

    @Override
    protected void writeText(Writer out, NoteRenderer renderer, String text) throws IOException {
        Matcher matcher = highlights == null ? null : highlights.matcher(text);
        int start = 0;
        while (matcher != null && matcher.find()) {
            // For "Foo foo" and the term foo, this writes "", a span around "Foo", then " " and a
            // span around "foo", and the empty tail follows; group() keeps the text's own case.
            renderer.text(out, text.substring(start, matcher.start()));
            out.write("<span class=\"highlight\">");
            renderer.text(out, matcher.group());
            out.write("</span>");
            start = matcher.end();
        }
        renderer.text(out, text.substring(start));
    }
}
