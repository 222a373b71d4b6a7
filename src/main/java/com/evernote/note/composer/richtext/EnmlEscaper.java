/*
 * Replaces &, <, >, the double quote and the non-breaking space with ENML entities, either in a
 * caller's StringBuilder or through a Writer.
 */
package com.evernote.note.composer.richtext;

import java.io.IOException;
import java.io.Writer;

/** Escapes text for ENML: the markup characters become entities. */
public final class EnmlEscaper {
    private EnmlEscaper() {
    }

    /**
     * Escapes chars[start, start + length) into the writer, or into out when the writer is null.
     */
    public static void escape(StringBuilder out, Writer writer, int start, int length, char[] chars) {
        // With a writer, the text is built in a fresh buffer and written in one call, and out is
        // neither read nor changed, so it may be null.
        StringBuilder target = writer == null ? out : new StringBuilder(length);
        // All other characters pass unchanged, including single quotes and newlines; for example
        // a<b&c becomes a&lt;b&amp;c.
        for (int i = start; i < start + length; i++) {
            char c = chars[i];
            switch (c) {
                case '&':
                    target.append("&amp;");
                    break;
                case '<':
                    target.append("&lt;");
                    break;
                case '>':
                    target.append("&gt;");
                    break;
                case '"':
                    target.append("&quot;");
                    break;
                case '\u00a0':
                    target.append("&nbsp;");
                    break;
                default:
                    target.append(c);
            }
        }
        if (writer != null) {
            try {
                writer.write(target.toString());
            } catch (IOException e) {
                // Wraps the IOException in an unchecked exception so that callers need not declare
                // it.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Escapes the whole sequence into a new string, using the StringBuilder form with no writer.
     */
    public static String escape(CharSequence text) {
        StringBuilder out = new StringBuilder();
        char[] chars = text.toString().toCharArray();
        escape(out, null, 0, chars.length, chars);
        return out.toString();
    }
}
